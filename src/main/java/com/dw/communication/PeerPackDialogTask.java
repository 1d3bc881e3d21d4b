/*
 * Handles a list of peer packs in one of two ways, chosen by mode. Mode 0 queues the packs for
 * voice download, honoring the session's mobile-data setting, and shows a toast if queuing fails.
 * Other modes show a dialog that either explains that nothing was found or lists each pack as a
 * choice. A tapped choice goes to ApplyCallback in mode 13 together with the same list.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.widget.Toast;

import java.util.ArrayList;

import util.StringFormatter;

public final class PeerPackDialogTask implements Runnable {

   public final MainActivity activity;
   /**
    * Raw list, read as PeerModelInfo elements in the dialog mode.
    */
   public final ArrayList packs;
   public final int mode;

   public PeerPackDialogTask(MainActivity activity, ArrayList packs, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.packs = packs;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0:
            if (!LocalVoiceDownloadService.enqueue(activity, packs, activity.session.isTranslationOverMobileData()))
               StringFormatter.showToast(activity, "Voice downloads could not start.", activity, Toast.LENGTH_LONG);
            // Download state refreshes whether queuing succeeded or not.
            activity.refreshVoiceDownloads();
            break;
         default:
            MainActivity owner = activity;
            ArrayList found = packs;
            if (found.isEmpty()) {
               new AlertDialog.Builder(owner)
                  .setTitle(owner.localize("No new packs found"))
                  .setMessage(owner.localize("Keep peer model transfer on in another signed-in Eagle device. Personal recordings are never shared."))
                  .setPositiveButton(owner.localize("Done"), null)
                  .show();
            } else {
               // Labels keep the list's order, so the position tapped in the dialog indexes the
               // same element in found.
               String[] labels = new String[found.size()];
               for (int i = 0; i < found.size(); i++) {
                  PeerModelInfo item = (PeerModelInfo) found.get(i);
                  // Builds two lines per pack: name, kind and formatted size, then source and peer
                  // address. Any kind other than the two named strings gets the language-pack
                  // label, so an unverified voice pack reads like "Name  ·  Neural voice  ·
                  // size", then "Internet peer  ·  address".
                  labels[i] = new StringBuilder().append(item.displayName).append("  ·  ")
                     .append("translation_model".equals(item.kind) ? "Translation model" :
                        "voice_pack".equals(item.kind) ? "Neural voice" : "Eagle language pack")
                     .append("  ·  ").append(MainActivity.formatFileSize(item.sizeBytes)).append("\n")
                     .append(item.verified ? "Verified internet source" : "Internet peer").append("  ·  ")
                     .append(item.peerAddress).toString();
               }
               new AlertDialog.Builder(owner)
                  .setTitle(owner.localize("Peer models and packs"))
                  .setItems(labels, new ApplyCallback(owner, found, 13))
                  .setNegativeButton(owner.localize("Cancel"), null)
                  .show();
            }
            break;
      }
   }
}
