/*
 * Runs one of four deferred jobs chosen by kind, with its inputs held in untyped fields that each
 * case casts back. Kind 0 sends an action request off the UI thread, then posts a kind 1 instance
 * carrying the outcome to the activity's UI thread. Kind 1 applies that outcome to the dialog only
 * while the request is still the current one. Kind 2 and all other kinds run a JSON call, catch
 * any exception, and post the result or the error to the owner's main handler.
 */
package com.dw.communication;

import org.json.JSONObject;

import app.async.CallTask;

public final class DeferredTask2 implements Runnable{
    /**
     * Selects the branch in run; the typed constructors fix it at 0 or 1, while the general
     * constructor takes any value, and values other than 0, 1 and 2 take the default branch.
     */
    public final int kind; // 0:fetchRequest
public final Object owner;
public final Object task;
public final boolean flag;
public final Object data;
public final long requestId;
@Override public void run(){switch(kind){
    case 0:{
ActionRequestDialog dialog=(ActionRequestDialog)owner;
String operation=(String)task;
JSONObject body=(JSONObject)data;
// Skips the network call entirely when a newer request has replaced this one.
if(!dialog.state.isCurrent(requestId))return;
CallTask outcome=dialog.bridge.sendActionRequest(dialog.client,operation,body);
// The flag and the operation name are passed on so the UI step knows how to apply the page and
// whether this was a create.
dialog.activity.runOnUiThread(new DeferredTask2(dialog,requestId,outcome,flag,operation));
break;
}
    case 1:{
ActionRequestDialog dialog=(ActionRequestDialog)owner;
CallTask outcome=(CallTask)data;
// isActive is checked first, so a closed dialog never marks the request complete, and a result for
// a request that is no longer current is dropped.
if(!dialog.isActive()||!dialog.state.complete(requestId))return;
if(outcome.flag){
JSONObject content=(JSONObject)outcome.owner;
try{
dialog.requestCache.applyActionPage(dialog.client.objectId,content,flag);
dialog.canCreate=content.optBoolean("sourceEligible");
// A successful create clears the draft, so the eligibility check two lines below cannot report an
// error for it.
if("create".equals(task))dialog.draft=null;
dialog.refreshContent();
if(dialog.draft!=null&&!dialog.canCreate)dialog.showError(dialog.translate("This message cannot become an action request."));
}catch(Exception e){dialog.showError("Could not read the response. Refresh or retry this request.");}
}else{dialog.showError((String)outcome.callback);}
dialog.updateControls();
break;
}
    case 2:{
ApprovalDialog runner=(ApprovalDialog)owner;
JSONObject result;
Exception error;
// The exception is captured instead of thrown, so the posted response always carries either a
// result or an error.
try{result=((JsonCall)task).run();error=null;}catch(Exception e){result=null;error=e;}
runner.mainHandler.post(new ResponseRunnable(runner, requestId, error, flag, (JsonCallback)data, result, 0));
break;
}
    default:{
DialogPresenter runner=(DialogPresenter)owner;
JSONObject result;
Exception error;
try{result=((JsonOperation)task).run();error=null;}catch(Exception e){result=null;error=e;}
runner.mainHandler.post(new ResponseRunnable(runner, requestId, error, flag, (JsonCallback2)data, result, 1));
break;
}
}}
public DeferredTask2(Object owner,Object task,long requestId,boolean flag,Object data,int kind){
this.kind=kind;
this.owner=owner;this.task=task;this.requestId=requestId;this.flag=flag;this.data=data;}
    public DeferredTask2(ActionRequestDialog owner,long requestId,String operation,JSONObject body,boolean bool){kind=0;
        this.owner=owner;this.requestId=requestId;this.task=operation;this.data=body;flag=bool;}
        public DeferredTask2(ActionRequestDialog owner,long requestId,CallTask outcome,boolean bool,String operation){kind=1;
            this.owner=owner;this.requestId=requestId;this.data=outcome;flag=bool;this.task=operation;}
}
