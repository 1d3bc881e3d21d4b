package com.dw.communication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Switch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Positive choice of a confirmation dialog; mode picks the action. 4 lets the user pick the copy to
 * keep on this phone (request 7601), remembering whether colleagues may request it; 7 records the
 * Jatayu server opt-in and turns its switch on; 10 downloads the cloud language pack picked from
 * the list.
 */
public final class PositiveClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object activity;
    public final Object extra;

    public PositiveClickListener(Object activity, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 4: {
                DocumentRecoveryActivity recovery = (DocumentRecoveryActivity) activity;
                recovery.pendingSharing = ((CheckBox) extra).isChecked();
                recovery.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                        .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), 7601);
                return;
            }
            case 7: {
                // The opt-in is stored first, so the switch listener sees it when setChecked runs.
                AppPrefs.setJatayuOptedIn((Context) activity, true);
                ((Switch) extra).setChecked(true);
                return;
            }
            default: {
                JSONObject pack = ((JSONArray) extra).optJSONObject(which);
                if (pack == null) return;
                new Thread(new AttachmentPreparer(activity, pack.optString("packId"), pack, 17),
                        "dw-language-pack-download").start();
            }
        }
    }
}
