/*
 * Runs backend jobs for a session, selected by mode. The jobs register interest in video notes,
 * refresh the session, list broadcasts, match stored contacts, list language packs, and mark
 * missed calls as seen. Modes 2 and 5 differ only in the NoticesTask code. Each job makes its call
 * on the current thread. Every mode except the default then posts its result to a UI-thread task.
 * The default mode posts MainActivityTask2 only after a successful acknowledgement.
 */
package com.dw.communication;

import android.os.Build;

import androidx.fragment.app.a_2;

import app.async.CallTask;

import contacts.ContactActionResult;

import java.util.ArrayList;

import org.json.JSONObject;

import app.remote.BackendClient;

public final class MainActivityTask5 implements Runnable
{
  public final int mode;
  public final MainActivity activity;
  public final Session target;

  public MainActivityTask5(MainActivity activity, Session target, int mode){this.mode=mode; this.activity=activity; this.target=target;}
  /**
   * The metadata is filled in best-effort: an exception while filling it is ignored, and the
   * request goes out with whatever fields were already set.
   */
  @Override public final void run(){switch(mode){case 0:{MainActivity activity=this.activity; Session target=this.target; boolean previewsPaused=MainActivity.previewsPaused; JSONObject metadata=new JSONObject(); try{metadata.put("source","chat_composer");metadata.put("appVersion","2.0.2");
                    metadata.put("interfaceLanguage",activity.session.getInterfaceLanguage()); metadata.put("translationLanguage",activity.session.getTranslationLanguage());
                    metadata.put("device",Build.MANUFACTURER+" "+Build.MODEL); metadata.put("androidSdk",Build.VERSION.SDK_INT);}catch(Exception ignored){}
                    BackendClient store=activity.session2; String token; a_2 result;
                    // The RPC is sent only when the client is Supabase-backed and configured and
                    // the session has a non-blank token. Otherwise no call is made and the result
                    // is a failure carrying the sign-in message.
                    if(((BackendClient)store.context).isSupabase()&&store.isConfigured()&&target!=null&&(token=target.sessionToken)!=null&&!token.trim().isEmpty()){try{JSONObject params=new JSONObject(); params.put("feature_key","video_notes"); params.put("metadata",metadata);
                    // Interest counts as recorded only when the response has a "result" key whose
                    // value is neither Java null nor JSONObject.NULL. For example, {"result":null}
                    // yields JSONObject.NULL and reports failure, using the response's "error"
                    // text or the default message.
                    JSONObject response=store.callRpc(target,"dw_register_feature_interest",params); Object value=response.opt("result"); boolean recorded=response.has("result")&&value!=null&&value!=JSONObject.NULL;
                    result=new a_2(recorded,recorded?String.valueOf(value):null,recorded?null:response.optString("error","Interest could not be recorded."),0,3);}
                    catch(Exception e){result=new a_2(false,null,e.getMessage(),0,3);}}
                    else result=new a_2(false,null,"A signed-in Sample Messenger account is required.",0,3);
                    // DispatchRunnable with code 0 receives every outcome of this mode, including
                    // the sign-in failure.
                    activity.runOnUiThread(new DispatchRunnable(activity,result,0)); return;}
case 1:{MainActivity activity=this.activity; Session target=this.target; ContactActionResult result=activity.session2.refreshSession(target); activity.runOnUiThread(new TaggedTask(activity,target,result,0)); return;}
case 2:{MainActivity activity=this.activity; Session target=this.target; ListResult result=activity.session2.listBroadcasts(target); activity.runOnUiThread(new NoticesTask(activity,target,result,0)); return;}
case 3:{MainActivity activity=this.activity; Session target=this.target; boolean previewsPaused=MainActivity.previewsPaused;
// Contacts are loaded on this thread, and their stored list is sent to matchContacts. The store
// itself also goes to AttachmentPreparer, so the UI step has both the local contacts and the match
// result.
SecureStore store=activity.loadContacts(); ListResult result=activity.session2.matchContacts((ArrayList)store.storage,target); activity.runOnUiThread(new AttachmentPreparer(activity,store,result,23)); return;}
// The language-pack action is called with an empty JSON object and true, and its result goes to
// DispatchRunnable code 21.
case 4:{MainActivity activity=this.activity; Session target=this.target; CallTask result=activity.session2.callFormAction(target,"listEagleLanguagePacks",new JSONObject(),true); activity.runOnUiThread(new DispatchRunnable(activity,result,21)); return;}
case 5:{MainActivity activity=this.activity; Session target=this.target; ListResult result=activity.session2.listBroadcasts(target); activity.runOnUiThread(new NoticesTask(activity,target,result,1)); return;}
default:{MainActivity activity=this.activity; Session target=this.target; BackendClient store=activity.session2; a_2 result;
                    // Without Supabase no call is made, and the job counts as a success with an
                    // empty JSON body.
                    if(!((BackendClient)store.context).isSupabase()) result=new a_2(true,"{}",null,0,3);
                    else{try{JSONObject response=store.callRpc(target,"dw_mark_missed_calls_seen",new JSONObject());
                    // Any response that has a "result" key counts as success, whatever its value,
                    // unlike the stricter interest check in mode 0.
                    if(response.has("result")) result=new a_2(true,response.toString(),null,0,3); else result=new a_2(false,null,response.optString("error","Missed calls could not be acknowledged."),0,3);}
                    catch(Exception e){result=new a_2(false,null,e.getMessage(),0,3);}}
                    // Only a success posts MainActivityTask2 code 0. Failures, including
                    // exceptions, post nothing.
                    if(result.c) activity.runOnUiThread(new MainActivityTask2(activity,0)); return;}}}
}
