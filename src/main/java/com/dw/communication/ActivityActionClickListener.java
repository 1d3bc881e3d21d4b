/*
 * Routes a click to one of the activity's actions by the fixed `kind` given at construction, so
 * one listener class serves many buttons. Most cases call a single activity method. A few do more:
 * they launch system pickers with request codes, start background discovery on its own thread,
 * pause or resume downloads, or replace the nearby scanner. The listener keeps no state beyond the
 * activity and `kind`. Every case ends by returning, so no kind falls through into another.
 */
package com.dw.communication;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

public final class ActivityActionClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public ActivityActionClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity P6 = activity;
        switch (kind) {
            case 0:
                P6.showComposer(false);
                return;
            case 1:
                P6.showSettingsDialog();
                return;
            case 2:
                P6.startVoiceInput();
                return;
            case 3:
                P6.showHelp();
                return;
            case 4:
                P6.showAbout();
                return;
            case 5:
                P6.closeOverlay();
                return;
            case 6: {
                // The file picker is opened with the broad octet-stream type and then narrowed by
                // `EXTRA_MIME_TYPES`. The result comes back to the activity under request code
                // 4115.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/octet-stream");
                intent.putExtra(Intent.EXTRA_MIME_TYPES,
                        new String[]{"application/vnd.dw.language-pack", "application/octet-stream"});
                P6.startActivityForResult(Intent.createChooser(intent, "Import DW language pack"), 4115);
                return;
            }
            case 7:
                Toast.makeText(P6, "Looking for signed-in Eagle model sources...", Toast.LENGTH_SHORT).show();
                // The toast is shown on the calling thread first. Discovery then runs on a
                // separate named thread so the click handler returns at once.
                new Thread(new MainActivityDeferredTask(P6, 18), "eagle-internet-peer-discovery").start();
                return;
            case 8:
                P6.openChat(null);
                return;
            case 9: {
                // The photo picker result comes back to the activity under request code 4124.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                P6.startActivityForResult(Intent.createChooser(intent, P6.localize("Choose status photo")), 4124);
                return;
            }
            case 10:
                P6.showContacts();
                return;
            case 11:
                P6.showStatusComposer();
                return;
            case 12: {
                // Tapping the download banner pauses the running download or resumes a resumable one.
                ModelSettings premium = P6.premiumDownloader;
                // A pause counts only if the premium download is running and cancel() stops it.
                // Otherwise the translation manager resumes if it can, else tries to pause its own
                // download. The banner changes only when a pause succeeds.
                if (premium != null && premium.preparing.get() && premium.cancel()) {
                    P6.downloadProgress.setVisibility(View.GONE);
                    P6.downloadTitle.setText(P6.localize("Premium model paused"));
                    P6.downloadSubtitle.setText(P6.localize("Progress saved. Tap to manage downloads."));
                } else {
                    TranslationEngine manager = P6.translationManager;
                    if (manager != null && manager.canResumeDownload()) {
                        P6.translationManager.resumeDownload();
                    } else {
                        TranslationEngine current = P6.translationManager;
                        if (current != null && current.cancelAll()) {
                            P6.downloadProgress.setVisibility(View.GONE);
                            P6.downloadTitle.setText(P6.localize("Download paused"));
                            P6.downloadSubtitle.setText(P6.localize("Progress saved. Tap to manage downloads."));
                        }
                    }
                }
                return;
            }
            case 13:
                P6.showDownloads();
                return;
            // Kinds 5, 14 and 15 all close the overlay, and kinds 13 and 20 both show downloads.
            case 14:
                P6.closeOverlay();
                return;
            case 15:
                P6.closeOverlay();
                return;
            case 16:
                P6.refreshPeers();
                return;
            case 17:
                P6.showShareDialog();
                return;
            case 18:
                P6.showFeedbackDialog();
                return;
            case 19: {
                // The old scanner is closed before a new one is assigned; otherwise it would stay
                // open after losing its only reference.
                NearbyScanner scanner = P6.peerScanner;
                if (scanner != null) {
                    scanner.close();
                }
                P6.peerScanner = new NearbyScanner(P6, new MainActivityDeferredTask(P6, 3));
                return;
            }
            case 20:
                P6.showDownloads();
                return;
            case 21:
                P6.showPrivacyInfo();
                return;
            case 22:
                P6.selectTab(0);
                return;
            // Any kind not listed above, such as 23 or a negative value, selects tab 5, while kind
            // 22 selects tab 0.
            default:
                P6.selectTab(5);
                return;
        }
    }
}
