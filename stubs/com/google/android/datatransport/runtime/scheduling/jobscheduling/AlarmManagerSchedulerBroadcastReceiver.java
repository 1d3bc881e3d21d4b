// Stand-in for the Google data-transport AlarmManagerSchedulerBroadcastReceiver
// (com.google.android.datatransport, not to be had here): the counter (a) that the files read.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

public class AlarmManagerSchedulerBroadcastReceiver {
    public static int a;
}
