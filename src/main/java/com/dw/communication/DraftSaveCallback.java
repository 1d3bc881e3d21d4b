/*
 * Handles the result of saving or sending a draft for one conversation, clearing local state only
 * when that state still matches what was sent. The pending ack is always removed and the captured
 * send button always re-enabled, whether or not the save succeeded.
 */
package com.dw.communication;

import android.view.View;
import android.widget.ImageButton;

import java.util.function.Consumer;

public final class DraftSaveCallback implements Consumer {
  public final MainActivity activity;
  public final String draftKey;
  public final String peerId;
  public final Conversation2 thread;
  public final String draftText;
  public final ChatMessage message;
  public final ImageButton sendButton;

  public DraftSaveCallback(
      MainActivity activity, String draftKey, String peerId, Conversation2 thread, String draftText,
      ChatMessage message, ImageButton sendButton) {
    this.activity = activity;
    this.draftKey = draftKey;
    this.peerId = peerId;
    this.thread = thread;
    this.draftText = draftText;
    this.message = message;
    this.sendButton = sendButton;
  }

  @Override
  public final void accept(Object ok) {
    MainActivity a = activity;
    String key = draftKey, p = peerId;
    Conversation2 m = thread;
    String t = draftText;
    ChatMessage e = message;
    View s = sendButton;
    a.pendingAcks.remove(key);
    String i = m.id;
    // ok must be a Boolean; null or any other type throws.
    boolean success = (Boolean) ok;
    a.refreshComposerState();
    // The composer still shows the same conversation the draft belongs to.
    boolean thr =
        a.inputField != null && p.equals(a.searchQuery) && p.equals(a.computeConversationKey()) &&
            i.equals(a.authToken);
    if (thr && a.sendButton != null) a.sendButton.setEnabled(true);
    if (success) {
      String sk = UtilityHelpers.concatThree(p, ":", i);
      FormSubmission fss = a.pendingRequests.get(sk);
      // The pending request is removed only if it still holds this text, so a newer edit queued
      // under the same key survives.
      if (fss != null && t.equals(fss.description))
        a.pendingRequests.remove(sk);
      LocalChatStore cache = a.getToolbarController();
      // The drafts array is read and rewritten under the store's lock so concurrent updates are
      // not lost. The stored draft is dropped only if its revision is the text just sent.
      synchronized (cache) {
        if (!(t == null ? "" : t).isEmpty() &&
            t.equals(cache.getDraft(p, i).revision)) {
          cache.saveAccountArray(p, "drafts",
              LocalChatStore.withoutChat("chat", i,
                  cache.getAccountArray(p, "drafts")));
        }
      }
      // The composer is cleared only if it still shows this chat and its text equals what was
      // sent.
      if (thr && t.equals(a.searchQuery2)) {
        if (a.replyTarget == e) a.replyTarget = null;
        a.inputField.setText("");
        a.actionPending = false;
        a.draftLoaded = false;
        a.busy = false;
        a.resetTitleView(a.titleView);
        a.refreshComposerState();
      }
      // When a reply was sent and no new reply target has been chosen, the current chat is
      // redrawn.
      if (thr && e != null && a.replyTarget == null) {
        Conversation2 curr = a.currentChat;
        if (curr != null) a.showConversation(curr, true);
      }
    }
    s.setEnabled(true);
  }

}
