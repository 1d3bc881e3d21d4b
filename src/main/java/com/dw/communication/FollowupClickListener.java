/*
 * Handles a tap on a follow-up entry. Mode 0 toggles the entry's resolved state, and any other
 * mode removes it from the stored list. Both paths change data only when the stored conversation
 * id still equals the activity's current conversation key. Both then run callbacks[0] whether or
 * not anything changed, so the caller's refresh always follows a tap.
 */
package com.dw.communication;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FollowupClickListener implements View.OnClickListener
{
  public final int mode;
  public final MainActivity activity;
  public final String conversationId;
  public final FollowupItem followup;
  public final java.lang.Runnable[] callbacks;

  public FollowupClickListener(MainActivity activity, String conversationId, FollowupItem followup, java.lang.Runnable[] callbacks, int mode){this.mode=mode; this.activity=activity; this.conversationId=conversationId; this.followup=followup; this.callbacks=callbacks;}
  /**
   * The toggle writes the inverse of the item's current resolved flag through the local store. The
   * guard skips the write when the activity has moved to a different conversation since this
   * listener was built.
   */
  @Override public final void onClick(View view){switch(mode){case 0:{MainActivity activity=this.activity; String conversationId=this.conversationId; FollowupItem followup=this.followup; java.lang.Runnable[] callbacks=this.callbacks; boolean previewsPaused=MainActivity.previewsPaused; if(conversationId.equals(activity.computeConversationKey())) activity.getLocalChatStore().setFollowupResolved(conversationId,followup,!followup.resolved); callbacks[0].run(); return;}
default:{MainActivity activity=this.activity; String conversationId=this.conversationId; FollowupItem followup=this.followup; java.lang.Runnable[] callbacks=this.callbacks; boolean previewsPaused=MainActivity.previewsPaused;
                    // Deletion reads the "followups" array, copies every entry that
                    // matchesFollowup does not pair with this item, and saves the copy. Holding
                    // the store's lock across the read and the save stops other code that locks
                    // the store from changing the array in between.
                    if(conversationId.equals(activity.computeConversationKey())){LocalChatStore store=activity.getLocalChatStore(); synchronized(store){JSONArray source=store.getAccountArray(conversationId,"followups"); JSONArray filtered=new JSONArray();
// Slots that are not JSON objects fail the null check and are left out of the copy as well.
for(int i=0;i<source.length();i++){JSONObject item=source.optJSONObject(i); if(item!=null&&!LocalChatStore.matchesFollowup(item,followup)) filtered.put(item);} store.saveAccountArray(conversationId,"followups",filtered);}}
callbacks[0].run(); return;}}}
}
