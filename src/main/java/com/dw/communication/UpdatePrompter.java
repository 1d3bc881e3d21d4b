/*
 * Checks for an app update in the background and shows a download prompt on the attached activity
 * once a result exists and the window has focus. attachTo and detach track a single activity
 * together with its focus listener. check starts a request through startRequest, which runs it on
 * a small worker pool with an eight-second timeout from a shared scheduler, and both paths report
 * through one result guard. generation is incremented by every reset and every request and handed
 * to that guard. The flags here and in DirectUpdateState decide whether showUpdateDialog may open
 * a dialog.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import app.bridge.TaskRunner;
import common.ValueProvider;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final class UpdatePrompter{

/**
 * Allows at most two worker threads and two queued jobs, and idle threads end after five seconds.
 * A further submission while full is rejected with a RuntimeException, which startRequest catches.
 */
public static final ThreadPoolExecutor workerPool=new ThreadPoolExecutor(
0,2,5,TimeUnit.SECONDS,new ArrayBlockingQueue<>(2),new NamedThreadFactory2(4));
public static final ScheduledExecutorService scheduler=Executors.newSingleThreadScheduledExecutor(
new NamedThreadFactory2(5));
public final android.app.Application application;
public final ActivityReadinessCheck skipCondition;
public final Handler mainHandler=new Handler(Looper.getMainLooper());
public final DirectUpdateState state=new DirectUpdateState();
public final WindowFocusListener focusListener;
public final DialogActionRunnable tracker;
public Activity activity;
public AlertDialog dialog;
public UpdateInfo update;
public String message;
public UpdateChecker request;
public Future pendingCheck;
public ScheduledFuture timeout;
public long generation;
public boolean checking;
public boolean suppressed;
public boolean attempted;

public UpdatePrompter(android.app.Application application,
ActivityReadinessCheck skipCondition,DialogActionRunnable unused,DialogActionRunnable tracker){
this.application=application;
this.skipCondition=skipCondition;
this.tracker=tracker;
focusListener=new WindowFocusListener(this,skipCondition,0);
}

public static boolean isInstalledFromPlayStore(Context context){
try{
String installer=Build.VERSION.SDK_INT>=30
?context.getPackageManager().getInstallSourceInfo(context.getPackageName())
.getInstallingPackageName()
:context.getPackageManager().getInstallerPackageName(context.getPackageName());
return!"com.android.vending".equals(installer);
}catch(Exception e){return false;}
}

public void attachTo(Activity next){
// Attaching the same activity again does nothing, so the focus listener is added only once.
if(activity==next)return;
if(activity!=null)detach(activity);
activity=next;
next.getWindow().getDecorView().getViewTreeObserver()
.addOnWindowFocusChangeListener(focusListener);
}

public void reset(boolean closeDialog){
generation++;
// When closing, a check that is still running withdraws prompt permission, and a paused prompter
// clears its open-dialog mark.
if(closeDialog&&checking)state.promptAllowed=false;
if(closeDialog&&suppressed)state.dialogOpen=false;
if(request!=null)request.cancel();
// The worker is interrupted, but the timeout task is cancelled without interruption.
if(pendingCheck!=null)pendingCheck.cancel(true);
if(timeout!=null)timeout.cancel(false);
request=null;
pendingCheck=null;
timeout=null;
checking=suppressed=attempted=false;
}

public void check(boolean user){
if(activity==null||suppressed||!isInstalledFromPlayStore(application))return;
// A user-started check clears earlier download and dialog flags and always permits a prompt.
if(user){
dismissDialog(false);
state.downloadInProgress=false;
state.dialogOpen=false;
state.promptAllowed=true;
attempted=true;
}
if(checking)return;
// The first automatic call sets promptAllowed and starts a check. A later automatic call that
// finds it still set shows the stored update instead of checking again.
if(!user){
if(state.promptAllowed){showUpdateDialog();return;}
state.promptAllowed=true;
}
if(!isUiAvailable()){
// Withdrawing permission here makes the next automatic check start a request instead of only
// showing.
state.promptAllowed=false;
return;
}
checking=true;
// The previous round's message and update are cleared before the new request starts.
message=null;
update=null;
startRequest(new UpdateChecker(null,new ValueProvider(6),
Build.VERSION.SDK_INT,Build.SUPPORTED_ABIS),new ResultConsumer2(this,1));
}

public void detach(Activity previous){
// Only the currently attached activity can be detached; a call for any other activity is ignored.
if(activity!=previous)return;
dismissDialog(true);
reset(true);
ViewTreeObserver observer=previous.getWindow().getDecorView().getViewTreeObserver();
// ViewTreeObserver throws IllegalStateException when used after it is no longer alive, so removal
// happens only on a live observer.
if(observer.isAlive())observer.removeOnWindowFocusChangeListener(focusListener);
activity=null;
}

public void dismissDialog(boolean endDownload){
Dialog previous=dialog;
if(previous==null)return;
if(endDownload)state.dialogOpen=false;
// The field is cleared before dismiss, so the dialog!=null check in showUpdateDialog no longer
// blocks a new prompt.
dialog=null;
previous.dismiss();
}

/** Holds prompts back while the window has lost focus. */
public void setPaused(boolean paused){
suppressed=paused;
}

/** Ends a pause when focus returns and shows a prompt that became due meanwhile. */
public void resume(){
suppressed=false;
showUpdateDialog();
}

public String localize(String english,String chinese){
return "zh".equals(resolveLanguage())?chinese:english;
}

public String resolveLanguage(){
try{
Context appContext=application.getApplicationContext();
SharedPreferences prefs=appContext.getSharedPreferences("dw_config",Context.MODE_PRIVATE);
SecureStore secure=new SecureStore(appContext,"dw_config","dw_config_secrets_v1");
// Runs a one-time migration when the v2 mode key is absent. It copies the normalized v1 mode, or
// else reads the experimental flag: missing or true gives automatic, false gives best. Premium is
// stored as automatic.
if(!prefs.contains("translation_engine_mode_v2")){
String mode;
if(prefs.contains("translation_engine_mode_v1")){
mode=CommunicatorUtils.normalizeTranslationMode(prefs.getString("translation_engine_mode_v1",""));
}else if(!prefs.contains("premium_translation_experimental_v1")
||prefs.getBoolean("premium_translation_experimental_v1",false)){
mode="automatic";
}else{
mode="best";
}
prefs.edit().putString("translation_engine_mode_v2",
"premium".equals(mode)?"automatic":mode).apply();
}
// Resolves in order: interface language zh, then a translation language of Chinese (blank counts
// as English), then the saved session's language, then the normalized interface language, which
// defaults to en.
if("zh".equals(LanguageUtils.normalizeLanguageCode(prefs.getString("interface_language","en")))){
return"zh";
}
String translationLanguage=prefs.getString("translation_language","English");
String selected=translationLanguage==null||translationLanguage.trim().isEmpty()
?"English"
:translationLanguage.trim();
if("Chinese".equalsIgnoreCase(selected))return"zh";
Session session=new AccountStore(application).loadSession();
if(session!=null&&"Chinese".equalsIgnoreCase(session.language))return"zh";
return LanguageUtils.normalizeLanguageCode(
prefs.getString("interface_language","en"));
}catch(RuntimeException e){
// Any runtime failure while reading settings falls back to the device locale's language code.
return java.util.Locale.getDefault().getLanguage();
}
}

public void showUpdateDialog(){
// The prompt waits for window focus, a finished check, no pause and no open dialog; past this
// point a pending toast message shows even if no update is due.
if(!isUiAvailable()||!activity.hasWindowFocus()||checking||suppressed
||dialog!=null)return;
if(message!=null){
Toast.makeText(activity,message,Toast.LENGTH_LONG).show();
message=null;
}
UpdateInfo current=update;
if(current==null||!state.promptAllowed||state.downloadInProgress
||state.dialogOpen)return;
AlertDialog created=new AlertDialog.Builder(activity)
.setTitle(localize("Eagle update ","Eagle 更新 ")+current.versionName)
.setMessage(localize("Download from Eagle ("+current.sizeBytes/1024/1024
+" MB)? You can keep using Eagle while it downloads. Android will ask before installation.","从 Eagle 下载更新？下载时可以继续使用，安装前 Android 会请求确认。"))
.setPositiveButton(Localizer.translate("Download",resolveLanguage()),
new DialogActionClickListener(this,current,0))
.setNegativeButton(Localizer.translate("Later",resolveLanguage()),
new OptionDialogClickListener(this,2)).create();
dialog=created;
created.setOnCancelListener(new androidx.fragment.app.b_2(this,1));
created.setOnDismissListener(new DismissHandler(this,created,2));
// dialogOpen is set before show, so a repeat call is refused by the state check as well as by the
// dialog field.
state.dialogOpen=true;
created.show();
}

public void startRequest(UpdateChecker job,Consumer consumer){
// Pre-increment gives this request its own generation number. The guard receives it along with the
// completion flag that the timeout and the worker job share.
long currentGeneration=++generation;
request=job;
AtomicBoolean completed=new AtomicBoolean();
ResultDispatcher resultGuard=new ResultDispatcher(this,completed,job,currentGeneration,consumer);
try{
// If either scheduling throws, the guard is handed a DownloadResult with no value at once instead
// of the exception propagating.
timeout=scheduler.schedule(new TaskRunner(resultGuard,8),8,
TimeUnit.SECONDS);
pendingCheck=workerPool.submit(new ScheduledTask(resultGuard,job,false,5));
}catch(RuntimeException e){resultGuard.accept(new DownloadResult(null,true));}
}

public boolean isUiAvailable(){
// A true skipCondition also counts as no usable UI.
return activity!=null&&!activity.isFinishing()&&!activity.isDestroyed()
&&!skipCondition.getAsBoolean();
}
}
