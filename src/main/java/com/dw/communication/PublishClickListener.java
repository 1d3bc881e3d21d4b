/*
 * Click handler for two admin buttons. Mode 0 publishes this device and needs a configured data
 * service and a signed-in session. Other modes sync users and also need a remote admin session.
 */
package com.dw.communication;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * The button is disabled before the background thread starts, so repeated taps cannot start a
 * second job while one runs. Each failed precondition shows a toast and leaves the button as it
 * was.
 */
public final class PublishClickListener implements View.OnClickListener { public final int mode; public final MainActivity activity; public final Button button; public PublishClickListener(MainActivity activity,Button button,int mode){this.mode=mode;this.activity=activity;this.button=button;} @Override public final void onClick(View view){ switch(mode){case 0:{MainActivity activity=this.activity;if(activity.session2.isConfigured() && activity.currentSession!=null&&activity.currentSession.signedIn){button.setEnabled(false);new Thread(new ButtonTaskRunnable(activity,button,0)).start();return;}Toast.makeText(activity,"Sign in before publishing this device.",Toast.LENGTH_LONG).show();return;}default:{MainActivity activity=this.activity;if(!activity.session2.isConfigured()){Toast.makeText(activity,"Configure the data service first.",Toast.LENGTH_SHORT).show();return;}if(activity.currentSession==null||!activity.currentSession.signedIn||!(activity.currentSession.remote && activity.currentSession.admin)){Toast.makeText(activity,"Sign in as remote admin to sync users.",Toast.LENGTH_LONG).show();return;}button.setEnabled(false);Toast.makeText(activity,"Syncing users...",Toast.LENGTH_SHORT).show();new Thread(new ButtonTaskRunnable(activity,button,1)).start();return;}}} }
