/*
 * One object answering several activity callbacks: progress and import results refresh the
 * settings screen, a captured photo starts an upload, a directory-level value is saved, text
 * results become long toasts, and an invite result opens a contact QR dialog. Only accepts reads
 * the mode, and both of its branches save the value and return true.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class MainActivityCallbacks implements BackupWriter, ByteFrameReceiver, ResultListener2, ResultCallback, TextResultListener, StringPairCallback {
    public final int mode;
    public final MainActivity activity;

    @Override
    public void onResult(ProgressState state) {
        MainActivity main = activity;
        boolean paused = MainActivity.previewsPaused;
        main.refreshSettings();
    }

    @Override
    public void receive(byte[] photo) {
        MainActivity main = activity;
        Session session = main.activeSession;
        // A photo arriving with no session or a signed-out session is dropped without any
        // feedback.
        if (session != null && session.signedIn) {
            Toast.makeText(main, "Uploading photo...", 0).show();
            // The upload runs on its own named thread so the UI thread is not blocked while it
            // runs.
            new Thread(new DispatchRunnable2(main, photo, 26), "dw-avatar-upload").start();
        }
    }

    @Override
    public void onResult(ImportOptions options) {
        MainActivity main = activity;
        boolean paused = MainActivity.previewsPaused;
        main.refreshSettings();
    }

    @Override
    public boolean accepts(String value) {
        switch (mode) {
            case 0: {
                AppPrefs.saveDirectoryLevel(activity, value);
                return true;
            }
            default: {
                MainActivity main = activity;
                boolean paused = MainActivity.previewsPaused;
                AppPrefs.saveDirectoryLevel(main, value);
                return true;
            }
        }
    }

    @Override
    public void onTextReady(String text, String description, boolean isError) {
        MainActivity main = activity;
        boolean paused = MainActivity.previewsPaused;
        main.getClass();
        Toast.makeText(main, text, 1).show();
    }

    @Override
    public void onResult(String shareText, String inviteData) {
        MainActivity main = activity;
        boolean paused = MainActivity.previewsPaused;
        // Any exception while building the dialog, including a null active session, ends in one
        // long failure toast.
        try {
            InviteCode inviteCode = new InviteCode(inviteData);
            String code = inviteCode.code;
            Bitmap generateQrBitmap;
            // A valid invite code yields a QR of the invite link carrying that code; otherwise the
            // activity's general contact QR is used.
            if (inviteCode.isValid()) {
                generateQrBitmap = main.createQrBitmap("eagle://contact/invite?code=" + code);
            } else {
                generateQrBitmap = main.buildContactQr();
            }
            ImageView createQrImageView = new ImageView(main);
            createQrImageView.setImageBitmap(generateQrBitmap);
            createQrImageView.setAdjustViewBounds(true);
            // The QR sits on a white background with 16 dp padding on each side.
            createQrImageView.setPadding(main.dpToPx(16), main.dpToPx(16), main.dpToPx(16), main.dpToPx(16));
            createQrImageView.setBackgroundColor(-1);
            main.resetState();
            Session session = main.activeSession;
            createQrImageView.setContentDescription("Eagle Communicator contact QR for " + session.email);
            LinearLayout createColumnLayout = main.createColumnLayout();
            createColumnLayout.setPadding(main.dpToPx(20), main.dpToPx(8), main.dpToPx(20), 0);
            createColumnLayout.addView(createQrImageView, new LinearLayout.LayoutParams(-1, -2));
            Session currentSession = main.activeSession;
            // The label falls back to the email when the joined subtitle comes back empty.
            String subtitle = MainActivity.joinNonBlank(" · ", new String[]{currentSession.displayName,
                    CommunicatorUtils.toMention(currentSession.nickname)});
            Session labelSession = main.activeSession;
            TextView nameLabel = main.createTextView((subtitle.isEmpty() ? labelSession.email : subtitle), 13, main.mutedColor, 0);
            // Gravity 17 centres the text both horizontally and vertically.
            nameLabel.setGravity(17);
            nameLabel.setPadding(0, main.dpToPx(8), 0, main.dpToPx(6));
            createColumnLayout.addView(nameLabel);
            // The code line appears only when the invite code is valid, matching the QR choice
            // made above.
            if (inviteCode.isValid()) {
                TextView codeLabel = main.createTextView("Invite code  " + code, 13, main.accentColor2, 1);
                codeLabel.setGravity(17);
                codeLabel.setPadding(0, 0, 0, main.dpToPx(6));
                createColumnLayout.addView(codeLabel);
            }
            // Both buttons have null listeners, so by default pressing either dismisses the
            // dialog; the show listener is given the dialog, the QR bitmap and the share text.
            AlertDialog dialog = new AlertDialog.Builder(main)
                    .setTitle(main.localize("My contact QR"))
                    .setView(createColumnLayout)
                    .setNeutralButton(main.localize("Share"), null)
                    .setPositiveButton(main.localize("Done"), null)
                    .create();
            dialog.setOnShowListener(new DialogShowListener(3, dialog, main, generateQrBitmap, shareText));
            dialog.show();
        } catch (Exception e) {
            Toast.makeText(main, "Could not create the contact QR.", 1).show();
        }
    }

    public MainActivityCallbacks(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
