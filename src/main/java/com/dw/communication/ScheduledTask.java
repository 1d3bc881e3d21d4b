/*
 * Runnable whose taskId picks which of 17 branches runs: ids 0 to 16 each have a case, and any
 * other id runs the default. Each branch casts target and payload to the types it expects. The
 * branches cover dialog actions, building the approver chooser, clearing a signature, update and
 * catalog fetches, nearby Bluetooth peer and message views, and install-state handling.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.constraints.TaskRunnable;

import com.google.android.play.core.install.zza;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.json.JSONObject;

public final class ScheduledTask implements Runnable {

    /**
     * The type of target and payload must match what the branch for this id casts them to, or run
     * throws ClassCastException.
     */
    public final int taskId;
    public final Object target;
    public final Object payload;

    public ScheduledTask(Object target, Object payload, int taskId) {
        this.taskId = taskId;
        this.target = target;
        this.payload = payload;
    }

    /**
     * swapped is never read; this constructor differs from the first only in taking payload before
     * target.
     */
    public ScheduledTask(Object payload, Object target, boolean swapped, int taskId) {
        this.taskId = taskId;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                ActionRequestDialog chatScreen = (ActionRequestDialog) this.target;
                JSONObject message = (JSONObject) this.payload;
                // Nothing happens unless the screen is still active and its state is not running.
                if (chatScreen.isActive() && !chatScreen.state.isRunning()) {
                    String sourceMessageId = message.optString("sourceMessageId");
                    chatScreen.dialog.dismiss();
                    chatScreen.startMessage.accept(sourceMessageId);
                }
                break;
            }
            case 1: {
                ApprovalDialog formScreen = (ApprovalDialog) this.target;
                FilterCriteria criteria = (FilterCriteria) this.payload;
                Function translator = formScreen.translator;
                // The members are copied, so the labels, the checked flags and the show listener
                // all work on the same snapshot.
                ArrayList members = new ArrayList<>((ArrayList) formScreen.workflowRecord.owner);
                String[] labels = new String[members.size()];
                boolean[] checked = new boolean[members.size()];
                // For example, two members both named "Ana" with ids "a1b2c3d4e5" and "ffee0011aa"
                // become "Ana (a1b2c3d4)" and "Ana (ffee0011)"; an id shorter than 8 characters is
                // used whole.
                for (int index = 0; index < members.size(); index++) {
                    JSONObject member = (JSONObject) members.get(index);
                    String name = member.optString("name");
                    // The count is taken from the raw name, before an empty name is replaced by
                    // the localized placeholder.
                    long sameNameCount = members.stream().filter(new JsonFieldMatcher(name, 0)).count();
                    StringBuilder builder = new StringBuilder();
                    if (name.isEmpty()) {
                        name = ApprovalDialog.localize(translator, "Unnamed member");
                    }
                    // Members sharing a name are told apart by the start of their id
                    labels[index] = builder.append(name).append(sameNameCount > 1L ? " (" + member.optString("id").substring(0, Math.min(8, member.optString("id").length())) + ")" : "").toString();
                    // Each box starts checked when the member's id is already in
                    // criteria.selectedIds.
                    checked[index] = criteria.selectedIds.contains(member.optString("id"));
                }
                // Done and Back are created without listeners here; the show listener receives
                // checked, criteria and members once the dialog appears.
                formScreen.dialog = new AlertDialog.Builder(formScreen.activity).setTitle(ApprovalDialog.localize(translator, "Choose approvers")).setMultiChoiceItems(labels, checked, new MultiChoiceListener(checked, 0)).setNegativeButton(ApprovalDialog.localize(translator, "Back"), null).setPositiveButton(ApprovalDialog.localize(translator, "Done"), null).create();
                formScreen.dialog.setOnShowListener(new DialogShowListener5(formScreen, checked, criteria, members));
                formScreen.dialog.show();
                break;
            }
            case 2: {
                SessionState sessionState = (SessionState) this.payload;
                View signatureView = (SignatureView) this.target;
                // After the buffer is cleared, invalidate forces the signature view to redraw
                // empty.
                sessionState.buffer.clear();
                signatureView.invalidate();
                break;
            }
            case 3: {
                AuditActionDialog picker = (AuditActionDialog) this.target;
                String status = (String) this.payload;
                picker.draftStatus = status;
                // The draft key is id, version and status joined by colons, e.g. "a7:3:approved".
                // The note cached under that key is restored, or "" when there is none.
                picker.draftText = picker.action.optString("id") + ":" + picker.action.optInt("version") + ":" + status;
                picker.draftNote = (String) picker.cache.getOrDefault(picker.draftText, "");
                picker.mode = AuditActionDialog.Mode.TRANSITION;
                // Hides the error view (8 is View.GONE) before rendering the transition.
                picker.errorView.setVisibility(8);
                picker.render();
                break;
            }
            case 4: {
                FormsPinView pinView = (FormsPinView) this.target;
                String formId = (String) this.payload;
                // When canShow fails the task does nothing. Otherwise refreshOnFocus is set before
                // the drawer closes, and the form is submitted only while the session is valid.
                if (pinView.canShow()) {
                    pinView.refreshOnFocus = true;
                    pinView.drawerDialog.dismiss();
                    PrivateChatSession session = pinView.session;
                    if (session.isSessionValid()) {
                        ((MainActivity) session.activity).submitForm(formId);
                    }
                }
                break;
            }
            case 5: {
                ResultDispatcher dispatcher = (ResultDispatcher) this.payload;
                UpdateChecker cleaner = (UpdateChecker) this.target;
                try {
                    // Any exception, whether from the fetch or from the first accept, makes the
                    // dispatcher receive a DownloadResult built with null and true.
                    DownloadResult result = new DownloadResult(cleaner.fetchUpdateManifest(), false);
                    dispatcher.accept(result);
                } catch (Exception e) {
                    dispatcher.accept(new DownloadResult(null, true));
                }
                break;
            }
            case 6: {
                BluetoothPeerManager manager = (BluetoothPeerManager) this.target;
                Runnable action = (Runnable) this.payload;
                // The action runs only while the manager still has a store.
                if (manager.store != null) {
                    action.run();
                }
                break;
            }
            case 7: {
                BluetoothPeerManager manager = (BluetoothPeerManager) this.target;
                BleConnection connection = (BleConnection) this.payload;
                MessageSink sink = manager.store;
                BleDeviceInfo peer = connection.buildInfo();
                String[] draft = (String[]) sink.draft;
                MainActivity activity = (MainActivity) sink.activity;
                LinearLayout messageList = (LinearLayout) sink.messageList;
                boolean[] placeholderShown = (boolean[]) sink.placeholderShown;
                // placeholderShown is a one-element array shared through the sink; the first real
                // message clears the placeholder rows and resets the flag.
                if (placeholderShown[0]) {
                    messageList.removeAllViews();
                    placeholderShown[0] = false;
                }
                // Own messages pass true as the last argument; incoming ones in case 9 pass false.
                messageList.addView(com.dw.communication.MainActivity.buildVerifiedRow(activity, activity.localize("You"), draft[0], peer.status, true));
                // After the row is added, the draft and the input are cleared and send is disabled
                // until new text is entered.
                draft[0] = "";
                ((EditText) sink.input).setText("");
                ((Button) sink.sendButton).setEnabled(false);
                ((TextView) sink.statusView).setText(activity.localize("Sent securely to") + " " + peer.name);
                break;
            }
            case 8: {
                BluetoothPeerManager manager = (BluetoothPeerManager) this.target;
                ArrayList peers = (ArrayList) this.payload;
                MessageSink sink = manager.store;
                List peerList = Collections.unmodifiableList(peers);
                MainActivity activity = (MainActivity) sink.activity;
                Button sendButton = (Button) sink.sendButton;
                String[] selectionLabel = (String[]) sink.selectionLabel;
                String[] selectionKey = (String[]) sink.selectionKey;
                LinearLayout peerRows = (LinearLayout) sink.peerList;
                peerRows.removeAllViews();
                // With no peers, a single searching row is shown, the selection is cleared and
                // send is disabled.
                if (peerList.isEmpty()) {
                    boolean paused = com.dw.communication.MainActivity.previewsPaused;
                    peerRows.addView(activity.callStarting("Looking for nearby Eagle phones..."));
                    selectionKey[0] = "";
                    selectionLabel[0] = "";
                    sendButton.setEnabled(false);
                } else {
                    for (int index = 0; index < peerList.size(); ++index) {
                        BleDeviceInfo peer = (BleDeviceInfo) peerList.get(index);
                        String subtitle;
                        // Ready peers get "Verified · " followed by their status and the accent
                        // colour; the others show "Connecting..." in the muted colour.
                        if (peer.ready) {
                            StringBuilder builder = new StringBuilder();
                            util.StringFormatter.appendLocalized(activity, "Verified", builder, " \u00b7 ");
                            subtitle = builder.append(peer.status).toString();
                        } else {
                            subtitle = activity.localize("Connecting...");
                        }
                        MainActivity rowActivity = (MainActivity) sink.activity;
                        int color = peer.ready ? rowActivity.accentColor2 : rowActivity.mutedColor;
                        String title = peer.name;
                        TextView statusView = (TextView) sink.statusView;
                        EditText input = (EditText) sink.input;
                        // Each row's listener gets the shared selection arrays, the status view,
                        // the send button and the input, so tapping a row can update them.
                        ActionClickListener8 listener = new ActionClickListener8(sink, peer, selectionKey, selectionLabel, statusView, sendButton, input, 3);
                        boolean paused = com.dw.communication.MainActivity.previewsPaused;
                        peerRows.addView(rowActivity.createOpenRow(R.drawable.ic_dw_lock, color, title, subtitle, listener));
                        // Dividers are added only between rows, never after the last one.
                        if (index + 1 < peerList.size())
                            activity.addDivider(peerRows);
                    }
                }
                break;
            }
            case 9: {
                BluetoothPeerManager manager = ((NearbyGattServerCallback) this.target).owner;
                ContactLink identity = (ContactLink) this.payload;
                MessageSink sink = manager.store;
                LinearLayout messageList = (LinearLayout) sink.messageList;
                boolean[] placeholderShown = (boolean[]) sink.placeholderShown;
                if (placeholderShown[0]) {
                    messageList.removeAllViews();
                    placeholderShown[0] = false;
                }
                messageList.addView(com.dw.communication.MainActivity.buildVerifiedRow((MainActivity) sink.activity, identity.email, identity.nickname, identity.name, false));
                break;
            }
            case 10:
                ((GattCallbackHandler) this.target).manager.readIdentity((BleConnection) this.payload);
                break;
            case 11: {
                UpdateChecker cleaner = (UpdateChecker) this.payload;
                ScheduledRequest request = (ScheduledRequest) this.target;
                TextHolder result = null;

                try {
                    // Any exception leaves result null, so request.complete is always reached,
                    // with null on failure.
                    result = cleaner.fetchPlayCatalog();
                } catch (Exception e) {
                }

                request.complete(result);
                break;
            }
            case 12: {
                InAppUpdateController controller = (InAppUpdateController) this.target;
                zza installState = (zza) this.payload;
                // The update count rises on every install-state update, whatever stage it maps to.
                ++controller.stateUpdateCount;
                controller.promptStage = InAppUpdateController.stageForStatus(installState.a, 0);
                // Stage 6 clears the deferred prompt, stage 9 ends the check and defers the
                // prompt, stage 10 marks both states done and stage 8 dismisses the dialog.
                // showPendingDialog then runs for every stage.
                if (controller.promptStage == 6) {
                    controller.deferredPrompt = false;
                }

                if (controller.promptStage == 9) {
                    controller.checkInProgress = false;
                    controller.deferredPrompt = true;
                }

                if (controller.promptStage == 10) {
                    controller.checkState.done = true;
                    controller.dialogState.done = true;
                }

                if (controller.promptStage == 8) {
                    controller.dismissDialog(false);
                }

                controller.showPendingDialog();
                break;
            }
            case 13: {
                ProfessionalNetworkView editor = (ProfessionalNetworkView) this.target;
                Company company = (Company) this.payload;
                editor.selectCompany(company);
                break;
            }
            case 14: {
                TemplatePicker spinnerTarget = (TemplatePicker) this.target;
                ProgressBar progressBar = (ProgressBar) this.payload;
                MainActivity activity = spinnerTarget.activity;
                StarterCatalog catalog;
                try {
                    // A missing or unreadable asset, or a runtime error while parsing it, falls
                    // back to an empty catalog, so the follow-up task always receives one.
                    catalog = StarterCatalog.read(activity.getAssets().open("team-tools-catalog.json"));
                } catch (IOException | RuntimeException e) {
                    catalog = StarterCatalog.empty();
                }

                // The catalog and progress bar are passed on to a TaskRunnable with id 14 through
                // runOnUiThread.
                activity.runOnUiThread(new TaskRunnable(14, spinnerTarget, catalog, progressBar, false));
                break;
            }
            case 15: {
                DialogPresenter presenter = (DialogPresenter) this.target;
                ArrayList items = (ArrayList) this.payload;
                presenter.showMultiChoice("Dependencies", items, "title", presenter.taskDraft.dependencyIds, 20, true);
                break;
            }
            case 16: {
                DialogPresenter presenter = (DialogPresenter) this.target;
                Runnable onContinue = (Runnable) this.payload;
                // Back closes the dialog without doing anything; Continue goes through
                // DialogActionClickListener, which is given onContinue.
                presenter.activeDialog = new AlertDialog.Builder(presenter.activity).setTitle(DialogPresenter.localize(presenter.translate, "Apply your draft to this version?")).setNegativeButton(DialogPresenter.localize(presenter.translate, "Back"), null).setPositiveButton(DialogPresenter.localize(presenter.translate, "Continue"), new DialogActionClickListener(presenter, onContinue, 3)).show();
                break;
            }
            default: {
                ConnectionState connectionState = (ConnectionState) this.target;
                ServiceException error = (ServiceException) this.payload;
                // The error message is shown only while the connection state is still active.
                if (connectionState.isActive()) {
                    connectionState.progressCallback.showError(error.getMessage(), true);
                }
            }
        }
    }
}
