/*
 * Dialog button handler whose behavior and argument types depend on kind; the pressed button index
 * is never read. Kind 0 starts an update request, kind 1 shares an invite link through a chooser,
 * and kind 2 and the default run a supplied action after their owner's checks.
 */
package com.dw.communication;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import common.ValueProvider;
import app.remote.BackendClient;

// Dialog button listener whose action is chosen by kind.
public final class DialogActionClickListener implements DialogInterface.OnClickListener {
  public final Object first, second; public final int kind;
  public DialogActionClickListener(Object first, Object second, int kind) {
    this.first = first; this.second = second; this.kind = kind; }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Kind fixes the types: 0 expects UpdatePrompter and UpdateInfo, 1 PeopleSearchDialog and a
    // link, 2 PeopleSearchDialog and Runnable, others DialogPresenter and Runnable.
    switch (kind) {
    case 0: {
      UpdatePrompter u = (UpdatePrompter) first; UpdateInfo up = (UpdateInfo) second;
      // When the UI is unavailable, only the prompting flag is cleared; the store and URL checks
      // below return without touching it.
      if (!u.isUiAvailable()) { u.state.prompting = false; return; }
      if (!UpdatePrompter.isInstalledFromPlayStore(u.application)) return;
      if (!AppPrefs.isTrustedApkUrl(up.apkUrl)) return;
      // suppressed is set before the request starts; the checker gets the update info, the SDK
      // level and the supported ABIs, and its result goes to a kind-0 ResultConsumer.
      u.suppressed = true;
      u.startRequest(new UpdateChecker(up, new ValueProvider(5), Build.VERSION.SDK_INT, Build.SUPPORTED_ABIS), new ResultConsumer(u, up, 0)); return;
    }
    case 1: {
      PeopleSearchDialog s = (PeopleSearchDialog) first; String link = (String) second;
      if (!s.isAlive()) return;
      BackendClient c = s.host; String inviteLinkSnapshot = link;
      Intent send = new Intent(Intent.ACTION_SEND)
          .setType("text/plain").putExtra(Intent.EXTRA_TEXT, inviteLinkSnapshot);
      MainActivity ctx2 = (MainActivity) c.tertiary;
      ctx2.startActivity(Intent.createChooser(send, ctx2.localize("Share group invitation")));
      return;
    }
    case 2: {
      PeopleSearchDialog s = (PeopleSearchDialog) first; Runnable action = (Runnable) second;
      if (!s.isAlive()) return;
      action.run();
      return;
    }
    default: {
      DialogPresenter d = (DialogPresenter) first; Runnable act = (Runnable) second;
      // The action runs only while the presenter is active and its gate is not; afterwards the
      // stale flag clears and the view rebuilds.
      if (d.isActive() && !d.dialogGate.isActive()) { act.run(); d.stale = false; d.rebuildView(); }
    } } }
}
