// Stand-in for WorkManager's ConstraintProxyUpdateReceiver (androidx.work is not on this build's
// class path): the log tag (a) under which the files report proxy updates.
package androidx.work.impl.background.systemalarm;

public class ConstraintProxyUpdateReceiver {
    public static final String a = "ConstrntProxyUpdtRecvr";
}
