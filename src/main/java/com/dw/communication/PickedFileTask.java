package com.dw.communication;

import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Finishes a document pick of the company workspace page on the activity's executor. Request 7202
 * writes the CSV held in the pending request to the chosen document; any other request reads the
 * chosen import file. The page gets the result (or a 400 error) through postResult on the UI
 * thread, and resultPending is cleared so the next request may start.
 */
public final class PickedFileTask implements Runnable {
    public final CompanyWorkspaceActivity activity;
    public final int requestCode;
    public final Uri uri;
    public final TextPayload request;

    // The callers pass a kind; every kind handles the pick the same way.
    public PickedFileTask(CompanyWorkspaceActivity activity, int requestCode, Uri uri, TextPayload request, int kind) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.uri = uri;
        this.request = request;
    }

    @Override
    public final void run() {
        CompanyWorkspaceActivity activity = this.activity;
        JSONObject result;
        try {
            if (requestCode == 7202) {
                // Mode "wt" truncates the target, so a shorter file leaves no old bytes behind.
                try (OutputStream output = activity.getContentResolver().openOutputStream(uri, "wt")) {
                    if (output == null) throw new IllegalStateException();
                    output.write(request.untrust);
                }
                result = CompanyWorkspaceActivity.wrapOk(new JSONObject().put("saved", true));
            } else {
                String name = "";
                long size = -1L;
                try (Cursor meta = activity.getContentResolver().query(uri, new String[]{"_display_name", "_size"}, null, null, null)) {
                    if (meta != null && meta.moveToFirst()) {
                        name = meta.getString(0);
                        if (!meta.isNull(1)) size = meta.getLong(1);
                    }
                }
                // An unknown size is checked as 0 and left to the 2 MB cap of readLimited.
                if (!StreamUtils.isValidImportFile(Math.max(0L, size), name)) throw new IllegalArgumentException();
                byte[] bytes = StreamUtils.readLimited(activity.getContentResolver().openInputStream(uri), 2097152);
                // Base64 flag 2 is NO_WRAP.
                result = CompanyWorkspaceActivity.wrapOk(new JSONObject().put("name", name)
                        .put("data", Base64.encodeToString(bytes, 2)));
            }
        } catch (Exception e) {
            result = CompanyWorkspaceClient.errorResponse(400, "Choose a CSV or XLSX file no larger than 2 MB, or try saving again.");
        }
        final JSONObject reply = result;
        activity.runOnUiThread(() -> {
            activity.resultPending.set(false);
            activity.postResult(request.text, request.target, reply);
        });
    }
}
