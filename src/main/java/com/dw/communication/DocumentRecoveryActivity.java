package com.dw.communication;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import app.remote.BackendClient;

/**
 * Peer copies of chat documents. Opened with "attachmentId" and "fileName" it shows one document:
 * keep a verified copy on this phone, save it to Files, share it with a colleague who asks, or
 * remove it. Opened without them it lists the copies kept on this phone. All document work runs
 * one task at a time on a single worker thread, and stops when the session changes.
 */
public final class DocumentRecoveryActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;
    public static final int REQUEST_NONE = 0;
    public static final int STATE_IDLE = 0;
    public static final int classInitMarker = 0;
    public static final int openCount = 0;

    private static final int PICK_COPY_REQUEST = 7601;
    private static final int EXPORT_REQUEST = 7602;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean busy = new AtomicBoolean();
    public final AtomicBoolean closing = new AtomicBoolean();
    public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this, 1);
    public SharedPreferences localPrefs;
    public String sessionJson = "";
    public DocumentRecoveryClient client;
    /** The attachment shown, or null for the list of kept copies. */
    public String documentId;
    public String documentName = "";
    public String recoveryState = "";
    public LinearLayout rowsContainer;
    public TextView progressView;
    public String progressKey;
    /** Whether the copy picked for request 7601 may be shared with colleagues who ask. */
    public boolean pendingSharing;
    public File recoveryFile;
    public String recoveryPath;
    public String recoveryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        documentId = getIntent().getStringExtra("attachmentId");
        String name = getIntent().getStringExtra("fileName");
        documentName = name == null ? "" : name;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(UiStyles.surfaceColor);
        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        View back = UiStyles.createIconButton(this, R.drawable.ic_dw_back, UiStyles.textColor, "Back", false);
        back.setOnClickListener(new RecoveryClickListener(this, 0));
        header.addView(back, new LinearLayout.LayoutParams(UiStyles.dp(this, 48), UiStyles.dp(this, 48)));
        header.addView(UiStyles.createLabel(this, documentId == null ? "Peer copies" : "Document copy", 18, UiStyles.textColor, 1));
        root.addView(header);
        ScrollView scroll = new ScrollView(this);
        rowsContainer = new LinearLayout(this);
        rowsContainer.setOrientation(LinearLayout.VERTICAL);
        rowsContainer.setPadding(UiStyles.dp(this, 16), UiStyles.dp(this, 8), UiStyles.dp(this, 16), UiStyles.dp(this, 16));
        scroll.addView(rowsContainer);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);

        localPrefs = getSharedPreferences("dw_local_store", MODE_PRIVATE);
        sessionJson = localPrefs.getString("session_json", "");
        localPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
        Session session = new AccountStore(this).loadSession();
        if (session == null || !session.signedIn || sessionJson.isEmpty()) {
            showError("Sign in to a managed Eagle account to use peer copies.");
            return;
        }
        try {
            BackendClient backend = new BackendClient(this, 6);
            client = new DocumentRecoveryClient(backend.getSupabaseUrl(), session.sessionToken, session.objectId,
                    new ConditionSupplier2(this, 1), new BackendClient(this, session.objectId),
                    new RecoveryTask(this, 1));
        } catch (CodedException e) {
            showError(e.getMessage());
            return;
        }
        addNote("Checking document recovery...", 14, UiStyles.mutedTextColor, 0);
        // Probes the server, registers this phone, then lists copies or loads the document.
        runTask(new RecoveryTask(this, 4));
    }

    /** True while this screen is open for the session it was opened with. */
    public boolean isSessionValid() {
        return !closing.get() && !isFinishing() && !isDestroyed() && localPrefs != null
                && !sessionJson.isEmpty() && sessionJson.equals(localPrefs.getString("session_json", ""));
    }

    /** Runs one task on the worker thread; a task asked for while another runs is dropped. */
    public void runTask(ThrowingTask task) {
        if (client == null || !isSessionValid() || !busy.compareAndSet(false, true)) return;
        try {
            executor.execute(new DispatchRunnable2(this, task, 16));
        } catch (RejectedExecutionException e) {
            busy.set(false);
        }
    }

    public void showDocument(JSONObject meta) {
        if (!isSessionValid()) return;
        rowsContainer.removeAllViews();
        String name = meta.optString("fileName", documentName);
        if (!name.isEmpty()) documentName = name;
        addNote(documentName.isEmpty() ? "Document" : documentName, 18, UiStyles.textColor, 1);
        String local = meta.optString("local");
        addNote(RecoveryUtils.describeState(local.isEmpty() ? "missing" : local), 14, UiStyles.mutedTextColor, 0);
        // "unknown": no colleague holds a copy yet, which says nothing more than the rows below.
        if (!recoveryState.isEmpty() && !"unknown".equals(recoveryState)) {
            addNote(RecoveryUtils.describeState(recoveryState), 14, UiStyles.mutedTextColor, 0);
        }
        progressView = addNote("", 13, UiStyles.mutedTextColor, 0);
        progressKey = documentId;
        if ("verified".equals(local)) {
            boolean sharing = meta.optBoolean("sharingConsent");
            addRow("Save to Files", false, new DocumentRecoveryClickListener(this, documentName, 3));
            addRow("Share a copy with a colleague", false, new RecoveryClickListener(this, 3));
            addRow(sharing ? "Stop colleagues requesting a copy" : "Let colleagues request a copy", false,
                    new RecoveryClickListener2(this, !sharing, 1));
            addRow("Remove local copy", true, new RecoveryClickListener(this, 4));
        } else {
            addRow("Keep a copy on this phone", false, new RecoveryClickListener(this, 1));
            if ("request_available".equals(recoveryState)) {
                addRow("Ask colleagues for a copy", false, new RecoveryClickListener(this, 2));
            }
            // A copy asked of colleagues: its state, checked again while it is on its way, saved once ready.
            JSONObject request = meta.optJSONObject("request");
            String asked = request == null ? "" : request.optString("state");
            if (!asked.isEmpty()) addNote(RecoveryUtils.describeState(asked), 14, UiStyles.mutedTextColor, 0);
            if ("ready".equals(asked)) addRow("Save the shared copy", false, new DocumentRecoveryClickListener(this, request.optString("requestId"), 0));
            if ("pending".equals(asked) || "uploading".equals(asked))
                addRow("Check for the shared copy", false, new DocumentRecoveryClickListener(this, request.optString("requestId"), 1));
        }
    }

    /** Replaces the screen's content with one message, e.g. when recovery is unavailable. */
    public void showError(String message) {
        if (rowsContainer == null || isDestroyed()) return;
        rowsContainer.removeAllViews();
        progressView = null;
        progressKey = null;
        addNote(message, 15, UiStyles.textColor, 0);
    }

    public void showFailure(String detail) {
        String message = detail == null || detail.trim().isEmpty() ? "Document recovery failed. Try again." : detail;
        if (progressView != null) progressView.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showNotice(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", null).show();
    }

    public void setStatus(String state) {
        if (progressView != null) progressView.setText(RecoveryUtils.describeState(state));
    }

    public TextView addNote(String text, int size, int color, int style) {
        TextView note = UiStyles.createLabel(this, text, size, color, style);
        note.setPadding(0, UiStyles.dp(this, 8), 0, UiStyles.dp(this, 4));
        rowsContainer.addView(note, new LinearLayout.LayoutParams(-1, -2));
        return note;
    }

    /** A full-width row; a destructive one is drawn in the error colour. */
    public Button addRow(String text, boolean destructive, View.OnClickListener listener) {
        Button row = UiStyles.createTextButton(this, text, destructive ? R.drawable.ic_dw_delete : R.drawable.ic_dw_document,
                destructive ? UiStyles.errorColor : UiStyles.textColor, 48);
        row.setOnClickListener(listener);
        rowsContainer.addView(row, new LinearLayout.LayoutParams(-1, -2));
        return row;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null || documentId == null) return;
        Uri uri = data.getData();
        if (requestCode == PICK_COPY_REQUEST) {
            runTask(new DocumentRecoveryTask2(this, uri, pendingSharing));
        } else if (requestCode == EXPORT_REQUEST) {
            runTask(new ActivityCallbacks(this, uri));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (client != null && !closing.get() && !isSessionValid()) {
            showError("Your session changed. Reopen this screen after signing in.");
        }
    }

    @Override
    public void onDestroy() {
        if (localPrefs != null) localPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        closing.set(true);
        if (client != null) client.closed = true;
        executor.shutdownNow();
        super.onDestroy();
    }
}
