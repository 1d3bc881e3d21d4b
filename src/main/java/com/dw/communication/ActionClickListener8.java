/*
 * Handles clicks for four different screens, choosing one by `mode`. Each of the untyped fields is
 * cast to whatever that branch needs. Mode 0 validates a form draft being edited in a dialog and
 * saves it. Mode 1 translates a generated reply. Mode 2 encrypts a typed message and queues it in
 * chunks for a connected nearby Bluetooth peer. Any other mode records a chosen nearby device as
 * the message target. Several arguments are one-element arrays, so the branches and the code that
 * built the listener share mutable values through index 0.
 */
package com.dw.communication;

import app.remote.BackendClient;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import util.StringFormatter;
import app.bridge.DialogHelper;

import org.json.JSONObject;

/**
 * The meaning of each field depends on `mode`. For example, `slots` is a SecureStore array in mode
 * 0, a String array in mode 1, a MainActivity in mode 2 and a MessageSink otherwise.
 */
public final class ActionClickListener8 implements View.OnClickListener {

    public final int mode;

    public final Object slots;

    public final Object activity;

    public final Object translator;

    public final Object[] fields;

    public final Object extra;

    public final Object output;

    public final Object dialog;

    /**
     * Arguments are stored as given. The caller must pass the types the chosen branch casts to, or
     * the click fails with a ClassCastException.
     */
    public ActionClickListener8(Object slots, Object activity, Object translator, Object[] fields, Object extra, Object output, Object dialog, int mode) {
        this.mode = mode;
        this.slots = slots;
        this.activity = activity;
        this.translator = translator;
        this.fields = fields;
        this.extra = extra;
        this.output = output;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0, 1 and 2 have their own branches, and every other value falls to the
        // device-selection branch.
        switch (mode) {
            case 0: {
                SecureStore[] drafts = (SecureStore[]) slots;
                Activity activity = (Activity) this.activity;
                Function localizer = (Function) this.translator;
                EditText[] titleInputs = (EditText[]) this.fields;
                LinearLayout promptLayout = (LinearLayout) extra;
                CallbackDispatcher companyIconCallback = (CallbackDispatcher) output;
                Dialog dialog = (AlertDialog) this.dialog;
                // This only becomes true below when an approval snapshot exists, and it then
                // becomes the saved FormState's required flag.
                boolean hasApproval = false;
                final SecureStore secureStore = drafts[0];
                // With no draft in slot 0 the dialog stays open and only a hint is shown.
                if (secureStore == null) {

                    Toast.makeText(activity, (CharSequence) localizer.apply("Prepare a draft first, then review it."), 0).show();
                    return;
                }
                try {
                    // The draft holds the approval-process JSON in `owner` and the form JSON in
                    // `storage`.
                    JSONObject approval = (JSONObject) secureStore.owner;

                    // The form is copied through a string round trip so the title and prompt edits
                    // below change the copy and not the stored draft.
                    JSONObject form = new JSONObject(((JSONObject) secureStore.storage).toString());
                    // A blank or missing title input keeps the title already in the draft.
                    if (!(titleInputs[0] == null || titleInputs[0].getText() == null)) {
                        String title = titleInputs[0].getText().toString().trim();
                        if (!title.isEmpty()) {
                            form.put("title", title);
                        }
                    }

                    CommunicatorUtils.applyPromptEdits(promptLayout, form);

                    // Failures in this first validation go to the outer catch, which shows the
                    // exception's own message when it has one.
                    final JSONObject approvalCopy = approval == null ? null : new JSONObject(approval.toString());
                    FormDraftBuilder.validateForm(form);
                    if (approvalCopy != null) {
                        FormDraftBuilder.validateApprovalProcess(approvalCopy);
                    }
                    JSONObject approvalSnapshot;
                    final JSONObject formSnapshot;
                    try {
                        formSnapshot = new JSONObject(form.toString());
                        approvalSnapshot = approvalCopy == null ? null : new JSONObject(approvalCopy.toString());
                    } catch (Exception e) {
                        // Wrapping a copy failure gives the outer catch a readable message to
                        // show.
                        throw new IllegalArgumentException("The draft could not be copied.", e);
                    }
                    // If this validation fails, the user sees the fixed message and the dialog
                    // stays open, unlike the outer catch path.
                    try {
                        FormDraftBuilder.validateForm(formSnapshot);
                        if (approvalSnapshot != null) {
                            FormDraftBuilder.validateApprovalProcess(approvalSnapshot);
                        }
                    } catch (RuntimeException e) {

                        Toast.makeText(activity, (CharSequence) localizer.apply("The draft is not valid yet. Nothing was saved."), 1).show();
                        return;
                    }
                    // The save target comes from the dispatcher's `target`. If it is null,
                    // requireNonNull throws without a message, so the outer catch shows the fixed
                    // fallback text.
                    final DialogHelper draftSaver = (DialogHelper) companyIconCallback.target;
                    Objects.requireNonNull(draftSaver);
                    // A draft that fails the second check is not saved, but the dialog still closes.
                    boolean stillValid = true;
                    try {
                        FormDraftBuilder.validateForm(formSnapshot);
                        if (approvalSnapshot != null) {
                            FormDraftBuilder.validateApprovalProcess(approvalSnapshot);
                        }
                    } catch (RuntimeException e) {
                        stillValid = false;
                    }
                    if (stillValid) {
                        // `required` is true only when an approval process came with the draft.
                        FormState formState = MainActivity.parseForm(formSnapshot);
                        if (approvalSnapshot != null) {
                            hasApproval = true;
                        }
                        formState.required = hasApproval;
                        draftSaver.saveDraft(formState);
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    String message = e.getMessage();
                    // A null or empty exception message falls back to the localized "not valid"
                    // text.
                    CharSequence toastText = message == null || message.isEmpty()
                            ? (CharSequence) localizer.apply("The draft is not valid yet. Nothing was saved.")
                            : message;
                    Toast.makeText(activity, toastText, 1).show();
                }
                break;
            }
            case 1: {
                String[] replyText = (String[]) slots;
                TextView textView = (TextView) activity;
                Function localizer = (UnaryOperator) translator;
                String[] sourceLanguage = (String[]) fields;
                LabeledValue uploadResult = (LabeledValue) extra;
                SummaryLookupRunner summaryLookupRunner = (SummaryLookupRunner) output;
                TaskHelper taskHelper = (TaskHelper) dialog;
                // `replyText[0]` must not be null here; an empty reply shows a prompt instead of
                // translating.
                if (replyText[0].isEmpty()) {
                    textView.setText((CharSequence) localizer.apply("Ask Jatayu AI for a reply or a summary first, then tap Translate."));
                    return;
                }
                String source = sourceLanguage[0];
                String target = uploadResult.key;
                String normalizedSource = ChatUtils.normalizeLanguageName(source);
                String targetLanguage = ChatUtils.normalizeLanguageName(target);
                // When source and target normalize to the same language, the target becomes
                // English. For example, source "Spanish" with target "Spanish" becomes Spanish to
                // English, while English to English is left for the check below.
                if (normalizedSource.equals(targetLanguage) && !"English".equals(targetLanguage)) {
                    targetLanguage = "English";
                }
                // The raw source name and the normalized target name are passed on.
                if (!ChatUtils.canTranslateLocally(source, targetLanguage)) {
                    textView.setText((CharSequence) localizer.apply(ChatUtils.describeTranslatorUnavailable(source, targetLanguage)));
                    return;
                }
                textView.setText((CharSequence) localizer.apply("Translating\u2026"));
                String text = replyText[0];
                Activity host = summaryLookupRunner.activity;
                BackendClient accountStore = new BackendClient(host, 6);
                // The result goes to a SecureStore built from the runner and task helper, not to
                // `textView` directly.
                ChatUtils.requestTranslation(new ActivityCallbacks(host, accountStore), text, source, targetLanguage, new SecureStore(summaryLookupRunner, taskHelper));
                break;
            }
            case 2: {
                MainActivity mainActivity = (MainActivity) slots;
                String[] peerIds = (String[]) activity;
                EditText editText = (EditText) translator;
                String[] sentText = (String[]) fields;
                Button button = (Button) extra;
                TextView statusView = (TextView) output;
                String[] peerNames = (String[]) dialog;
                // Nothing happens without an active peer manager and a selected peer id.
                if (mainActivity.activeRequest == null || peerIds[0].isEmpty()) {
                    return;
                }
                String readText = StringFormatter.readText(editText);
                if (readText.isEmpty()) {
                    return;
                }
                // The sent text is recorded in the shared slot before any send attempt.
                sentText[0] = readText;
                button.setEnabled(false);
                StringBuilder builder = new StringBuilder();
                StringFormatter.appendText(mainActivity, "Sending securely to", builder, " ");
                statusView.setText(builder.append(peerNames[0]).toString());
                BluetoothPeerManager messenger = mainActivity.activeRequest;
                String peerId = peerIds[0];
                SecureStore keys = messenger.listener;
                // A null peer id is looked up as an empty key.
                BleConnection peer = messenger.peers.get(peerId == null ? "" : peerId);
                if (messenger.active && peer != null && peer.service != null && peer.gatt != null
                        && peer.writeCharacteristic != null && peer.connected) {
                    // Only one message per peer can be in flight; a non-null queue means chunks
                    // are still waiting.
                    if (peer.pendingWrites != null) {
                        messenger.reportError("A nearby message is still sending.");
                    } else {
                        try {
                            // The chunk size is the peer's mtu minus 3, clamped. For
                            // example, 185 gives 182, 10 gives 20 and 600 gives 500.
                            byte[] payload = IdentityCodec.encryptMessage(readText, keys.getKeyFingerprint(), keys.getPublicKey(),
                                    keys.getPrivateKey(), messenger.identityKeyPair, peer.service,
                                    System.currentTimeMillis());
                            // Chunk size stays between 20 and 500 bytes.
                            ArrayList chunks = NearbyPacketChunker.chunk(Math.max(20, Math.min(500, peer.mtu - 3)), payload);
                            // All chunks are queued before draining starts, and the drain reads
                            // from this queue.
                            peer.pendingWrites = new ArrayDeque<>(chunks);
                            messenger.drainWriteQueue(peer);
                        } catch (Exception e) {
                            // Clearing the queue on failure keeps the peer from looking busy to
                            // the next send.
                            peer.pendingWrites = null;
                            messenger.reportError(BluetoothPeerManager.messageOf(e, "Nearby message could not be encrypted."));
                        }
                    }
                } else {
                    messenger.reportError("That nearby phone is not ready yet.");
                }
                break;
            }
            default: {
                MessageSink messageSink = (MessageSink) slots;
                BleDeviceInfo choice = (BleDeviceInfo) activity;
                String[] peerIds = (String[]) translator;
                String[] peerLabels = (String[]) fields;
                TextView statusView = (TextView) extra;
                Button sendButton = (Button) output;
                EditText input = (EditText) dialog;
                // This call throws a NullPointerException when `messageSink` is null.
                messageSink.getClass();
                // A device that is not ready is ignored, so the selected peer and the status stay
                // unchanged.
                if (choice.ready) {
                    peerIds[0] = choice.address;
                    peerLabels[0] = choice.name;
                    statusView.setText(new StringBuilder().append(((MainActivity) messageSink.activity).localize("Ready to message")).append(" ")
                            .append(choice.name).toString());
                    // Sending is enabled only if the input already holds non-blank text.
                    sendButton.setEnabled(!input.getText().toString().trim().isEmpty());
                    break;
                }
                break;
            }
        }
    }
}
