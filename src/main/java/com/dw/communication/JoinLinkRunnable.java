/*
 * Runs one of two background jobs for an invite and a session, chosen by which constructor built
 * it. Argument order (invite, target) selects fetching group details, and (target, invite) selects
 * creating a share link. Each job does its network work on the calling thread and posts its
 * outcome back with runOnUiThread.
 */
package com.dw.communication;

public final class JoinLinkRunnable implements Runnable
{
  public final int mode;
  public final MainActivity activity;
  public final Conversation2 invite;
  public final Session target;

  public JoinLinkRunnable(MainActivity activity, Conversation2 invite, Session target){this.mode=0; this.activity=activity; this.invite=invite; this.target=target;}
  public JoinLinkRunnable(MainActivity activity, Session target, Conversation2 invite){this.mode=1; this.activity=activity; this.target=target; this.invite=invite;}
  /**
   * The group-details result goes unchanged to BackgroundTaskRunner with task code 10 on the UI
   * thread.
   */
  @Override public final void run(){switch(mode){case 0:{MainActivity activity=this.activity; Conversation2 invite=this.invite; Session target=this.target; ListResult result=activity.session2.getGroupDetails(invite,target); activity.runOnUiThread(new BackgroundTaskRunner(activity,target,result,invite,10)); return;}
default:{MainActivity activity=this.activity; Session target=this.target; Conversation2 invite=this.invite; boolean previewsPaused=MainActivity.previewsPaused;
// The link request uses the session token and a call payload built from the invite's id and title.
// A response without a "link" object throws and goes to the catch.
try{org.json.JSONObject response=ChatUtils.createShareLink(target.sessionToken,CallPayloads.buildCallPayload(invite.id,invite.title)); String url=response.getJSONObject("link").optString("url");
// Only a url matching LINK_PATTERN reaches RemoteActionTask; any other value is turned into an
// exception. In the catch, StatusIOException and IllegalArgumentException messages are shown as
// they are, and every other failure, this rejection included, gets the generic text.
if(url==null||!CallPayloads.LINK_PATTERN.matcher(url).matches()) throw new IllegalStateException("Unexpected link."); activity.runOnUiThread(new RemoteActionTask(activity,target,url,3)); return;}
catch(Exception e){String message=e instanceof StatusIOException||e instanceof IllegalArgumentException?e.getMessage():"Could not create a join link."; activity.runOnUiThread(new MainActivityAction(activity,message,4)); return;}}}}
}
