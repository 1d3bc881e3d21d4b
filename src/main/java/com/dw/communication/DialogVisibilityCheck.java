/*
 * Reports whether a previously opened unread dialog is still relevant and showing. When created it
 * captures the activity's session, account service, current chat and sync counter. getAsBoolean
 * compares these by identity against the live activity fields. It also requires a signed-in
 * session and a known Supabase server that matches the current one. The dialog is read through a
 * one-element array so it can be set after this check is built.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;

import app.remote.BackendClient;

import chat.ChatKey;

import java.util.function.BooleanSupplier;

public final class DialogVisibilityCheck implements BooleanSupplier {
  public final MainActivity activity;
  public final ChatKey session;
  public final String accountId;
  public final Session remoteSession;
  public final BackendClient accountService;
  public final Conversation2 thread;
  public final long generation;
  public final String expectedId;
  public final AlertDialog[] dialogHolder;

  public DialogVisibilityCheck(
      MainActivity activity, ChatKey session, String accountId, Session remoteSession,
      BackendClient accountService, Conversation2 thread, long generation, String expectedId,
      AlertDialog[] dialogHolder) {
    this.activity = activity;
    this.session = session;
    this.accountId = accountId;
    this.remoteSession = remoteSession;
    this.accountService = accountService;
    this.thread = thread;
    this.generation = generation;
    this.expectedId = expectedId;
    this.dialogHolder = dialogHolder;
  }

  @Override
  public final boolean getAsBoolean() {
    MainActivity a = activity;
    ChatKey s = session;
    String id = accountId;
    Session currentSession = remoteSession;
    BackendClient c = accountService;
    Conversation2 thr = thread;
    long g = generation;
    String eid = expectedId;
    AlertDialog[] unreadDialog = dialogHolder;
    // Any change of session, service, chat or generation since the check was created invalidates it.
    if (!MainActivity.acceptsText(s, id) || a.remoteSession != currentSession ||
        a.session2 != c ||
        a.currentChat != thr || a.lastSyncTime4 != g ||
        !eid.equals(a.session.resolveSupabaseUrl()) ||
        !a.session.isSupabase() || !CommunicatorUtils.isKnownServer(eid) ||
        !currentSession.signedIn ||
        !currentSession.signedIn) {
      return false;
    }
    Dialog ud = unreadDialog[0];
    // Returns false while the dialog is unset or hidden, or while the activity is finishing or
    // destroyed.
    return ud != null && ud.isShowing() &&
        !a.isFinishing() && !a.isDestroyed();
  }
}
