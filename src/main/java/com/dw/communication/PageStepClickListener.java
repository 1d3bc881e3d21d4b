/*
 * Click handler that pages a listing in steps of 25: mode 0 steps back without going below 0, and
 * other modes step forward.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.View;

import chat.ChatKey;
import org.json.JSONObject;

/**
 * Does nothing once viewer is no longer current; otherwise it dismisses dialogs[0] if set, then
 * reloads. For example, stepping back from page 10 loads page 0.
 */
public final class PageStepClickListener implements View.OnClickListener { public final int mode; public final MainActivity activity; public final ChatKey viewer; public final AlertDialog[] dialogs; public final String key; public final JSONObject payload; public final int page; public PageStepClickListener(MainActivity activity,ChatKey viewer,AlertDialog[] dialogs,String key,JSONObject payload,int page,int mode){this.mode=mode;this.activity=activity;this.viewer=viewer;this.dialogs=dialogs;this.key=key;this.payload=payload;this.page=page;} @Override public final void onClick(View view){ switch(mode){case 0:{ if(MainActivity.isCurrentKey(viewer)){if(dialogs[0]!=null)dialogs[0].dismiss();activity.loadPage(key,payload,Math.max(0,page-25),viewer);}return;}default:{ if(MainActivity.isCurrentKey(viewer)){if(dialogs[0]!=null)dialogs[0].dismiss();activity.loadPage(key,payload,page+25,viewer);}return;}}} }
