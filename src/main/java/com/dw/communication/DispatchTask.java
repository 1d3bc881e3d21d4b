/*
 * Runs one of two jobs: a content-URI file transfer for the people screen, or applying a discovery
 * search result to the search dialog. In the file path, the session is checked first and again
 * before writing, and the result or a 400 failure JSON goes back to the activity on the UI thread
 * through TaskRunnable2 with the caller's text and target. In the search path, a stale or dead
 * dialog ignores the response. Otherwise the controls are re-enabled, a successful response goes
 * to the consumer, and failures clear the list and show a localized message.
 */
package com.dw.communication;

import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import java.io.OutputStream;
import java.util.function.Consumer;

import org.json.JSONObject;

import app.remote.BackendClient;
import app.async.CallTask;

/**
 * Phase 0 handles file export or import for CompanyPeopleActivity. Any other phase applies a
 * discovery response to a PeopleSearchDialog.
 */
public final class DispatchTask implements Runnable {
    public final int phase;
    public final Object context;
    /**
     * In phase 0 this is an activity request code; in the search phase it is the request id
     * compared against the dialog's current requestId.
     */
    public final int requestCode;
    /**
     * A Uri in phase 0, a CallTask response otherwise.
     */
    public final Object payload;
    /**
     * A TextPayload in phase 0, a Consumer of the response JSON otherwise.
     */
    public final Object callback;

    public DispatchTask(Object activity, int requestCode, Object data, Object callback, int phase) {
        this.phase = phase;
        this.context = activity;
        this.requestCode = requestCode;
        this.payload = data;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.phase) {
            case 0:
                CompanyPeopleActivity activity = (CompanyPeopleActivity) this.context;
                Uri uri = (Uri) this.payload;
                TextPayload filepath = (TextPayload) this.callback;
                try {
                    // An invalid session ends the task silently, with no result sent back to the
                    // caller.
                    if (!activity.isSessionValid()) {
                        return;
                    }
                    // Request 7102 writes the export; any other request reads an import file.
                    if (this.requestCode == 7102) {
                        // Mode "wt" opens for writing and truncates existing content, so a shorter
                        // export leaves no old bytes behind.
                        OutputStream outputStream = activity.getContentResolver().openOutputStream(uri, "wt");
                        if (outputStream != null) {
                            try {
                                // The session is checked again after the stream opens. If it has
                                // lapsed, the stream is closed and control falls through to
                                // IllegalStateException, which the outer catch turns into the
                                // failure JSON.
                                if (activity.isSessionValid()) {
                                    outputStream.write(filepath.untrust);
                                    outputStream.close();
                                    activity.runOnUiThread(new TaskRunnable2(activity, filepath.text, filepath.target, CompanyPeopleActivity.okJson(Boolean.TRUE), 0));
                                    return;
                                }
                                outputStream.close();
                            } catch (Throwable th) {
                                try {
                                    outputStream.close();
                                } catch (Throwable closeError) {
                                    th.addSuppressed(closeError);
                                }
                                throw th;
                            }
                        }
                        // Reached when the stream could not be opened or the session lapsed; the
                        // catch below reports it as a 400 failure.
                        throw new IllegalStateException();
                    }
                    String filename = "";
                    // -1 marks an unknown size; Math.max below turns it into 0 before validation.
                    long size = -1L;
                    // Name and size come from the provider's metadata; a missing row keeps the
                    // empty name and the unknown size.
                    try (Cursor meta = activity.getContentResolver().query(uri, new String[]{"_display_name", "_size"}, null, null, null)) {
                        if (meta != null && meta.moveToFirst()) {
                            filename = meta.getString(0);
                            if (!meta.isNull(1)) {
                                size = meta.getLong(1);
                            }
                        }
                    }
                    if (!StreamUtils.isValidImportFile(Math.max(0L, size), filename)) {
                        throw new IllegalArgumentException();
                    }
                    // Passes a 2097152-byte (2 MB) limit to readLimited and Base64-encodes with
                    // flag 2 (NO_WRAP), so the data is a single line inside the JSON.
                    JSONObject result = CompanyPeopleActivity.okJson(new JSONObject().put("name", filename).put("data", Base64.encodeToString(StreamUtils.readLimited(activity.getContentResolver().openInputStream(uri), 2097152), 2)));
                    activity.runOnUiThread(new TaskRunnable2(activity, filepath.text, filepath.target, result, 0));
                    return;
                } catch (Exception e) {
                    activity.runOnUiThread(new TaskRunnable2(activity, filepath.text, filepath.target,
                            CompanyPeopleBridge.failureJson(400, "Choose a CSV or XLSX file no larger than 2 MB, or try saving again."), 0));
                    return;
                }
            default:
                PeopleSearchDialog contactScreen = (PeopleSearchDialog) this.context;
                CallTask activityResponse = (CallTask) this.payload;
                Consumer onResponse = (Consumer) this.callback;
                TextView textView = contactScreen.statusText;
                ViewGroup viewGroup = contactScreen.resultsList;
                NestedScrollHelper dialogRequest = contactScreen.pageState;
                BackendClient bridge = contactScreen.host;
                View createQrButton = contactScreen.createQrButton;
                Switch visibleSwitch = contactScreen.visibleSwitch;
                View loadMoreButton = contactScreen.loadMoreButton;
                // Responses for an older request or a closed dialog are dropped without touching
                // the UI.
                if (!contactScreen.isAlive() || this.requestCode != contactScreen.requestId) {
                    return;
                }
                // Controls are unlocked before the response is inspected, so both success and
                // failure leave the dialog usable; the visibility and QR controls stay limited to
                // admins.
                contactScreen.requestPending = false;
                PeopleSearchDialog.setEnabledRecursive(contactScreen.filterContainer, true);
                loadMoreButton.setEnabled(true);
                contactScreen.refreshButton.setEnabled(true);
                visibleSwitch.setEnabled(contactScreen.isAdmin);
                createQrButton.setEnabled(contactScreen.isAdmin);
                // Only a flagged response with a non-null JSON body reaches the consumer; anything
                // else falls to the generic error path below.
                if (activityResponse.flag) {
                    JSONObject response = (JSONObject) activityResponse.owner;
                    if (response != null) {
                        try {
                            onResponse.accept(response);
                            return;
                        } catch (RuntimeException e) {
                            dialogRequest.reset();
                            viewGroup.removeAllViews();
                            loadMoreButton.setVisibility(View.GONE);
                            textView.setText(((MainActivity) bridge.tertiary).localize("This server returned unavailable discovery data."));
                            return;
                        }
                    }
                }
                dialogRequest.reset();
                viewGroup.removeAllViews();
                loadMoreButton.setVisibility(View.GONE);
                // For a group search, a failure drops admin rights and puts the switch back to the
                // stored discoverable value. ignoreCheckChanges brackets setChecked so the reset
                // is marked as programmatic while it runs.
                if (!contactScreen.conversationId.isEmpty()) {
                    contactScreen.isAdmin = false;
                    visibleSwitch.setEnabled(false);
                    createQrButton.setEnabled(false);
                    contactScreen.ignoreCheckChanges = true;
                    visibleSwitch.setChecked(contactScreen.discoverable);
                    contactScreen.ignoreCheckChanges = false;
                    // When an invite is already pending, the QR button's description becomes a
                    // retry prompt.
                    if (contactScreen.invite != null) {
                        createQrButton.setContentDescription(((MainActivity) bridge.tertiary).localize("Retry creating group QR"));
                    }
                }
                // The CallTask's callback holds the error text, which describeError maps to a
                // message before it is localized.
                textView.setText(((MainActivity) bridge.tertiary).localize(JsonUtils.describeError((String) activityResponse.callback)));
                return;
        }
    }
}
