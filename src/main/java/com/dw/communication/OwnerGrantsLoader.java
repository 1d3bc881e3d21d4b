/*
 * Loads one page of owner feature assignments and shows it as a list of switch rows, using two
 * instances of this class in two modes. Mode 0 sends the search text and row offset to the owner
 * grants function, then posts a mode 1 instance with the CallTask through runOnUiThread. Mode 1
 * drops the outcome if the session changed or counts[0] no longer equals its token. Otherwise it
 * rebuilds the list, the range text and the paging buttons. The two int values cross over between
 * modes, so the field names do not say which value a field holds in each mode.
 */
package com.dw.communication;

import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.async.CallTask;
import app.remote.BackendClient;

public final class OwnerGrantsLoader implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Object result;
    public final Session state;
    /**
     * In mode 0 this is the row offset to request. In mode 1 it is the token compared with
     * counts[0].
     */
    public final int index;
    /**
     * A shared one-element holder. A response is drawn only if its token still equals counts[0].
     */
    public final int[] counts;
    public final LinearLayout listLayout;
    public final TextView rangeText;
    public final Button previousButton;
    public final Button nextButton;
    /**
     * In mode 0 this is the token handed on. In mode 1 it is the row offset of the page shown.
     */
    public final int offset;

    /**
     * The arguments are stored crosswise: nextOffset goes to index and pageSize to offset, as mode
     * 0 in run reads them.
     */
    public OwnerGrantsLoader(MainActivity activity, String query, int nextOffset, Session state, int pageSize, int[] emailCounts, LinearLayout browser, TextView summary, Button previous, Button next) {
        mode = 0;
        this.activity = activity;
        result = query;
        index = nextOffset;
        this.state = state;
        offset = pageSize;
        counts = emailCounts;
        listLayout = browser;
        rangeText = summary;
        previousButton = previous;
        nextButton = next;
    }

    public OwnerGrantsLoader(MainActivity activity, Session session, int pageSize, int[] emailCounts, LinearLayout browser, CallTask call, TextView summary, Button previous, int pageOffset, Button next) {
        mode = 1;
        this.activity = activity;
        state = session;
        index = pageSize;
        counts = emailCounts;
        listLayout = browser;
        result = call;
        rangeText = summary;
        previousButton = previous;
        offset = pageOffset;
        nextButton = next;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                String query = (String) result;
                int pageSize = index;
                Session requestSession = state;
                MainActivity activity = this.activity;
                BackendClient backend = activity.session2;
                CallTask call;
                try {
                    JSONObject data = new JSONObject();
                    data.put("search_query", query == null ? "" : query.trim());
                    // This always sends 25, because the clamp to the range 1 to 100 does not
                    // change that constant.
                    data.put("row_limit", Math.max(1, Math.min(100, 25)));
                    // A negative offset is raised to 0.
                    data.put("row_offset", Math.max(0, pageSize));
                    call = backend.assignOwner(requestSession, "dw_owner_feature_grants", "Owner assignments could not be loaded.", data);
                } catch (Exception ex) {
                    call = new CallTask(false, null, null, ex.getMessage(), 3);
                }
                // The token and the offset are passed in the mode 1 constructor's order, which
                // puts the token back into index and the offset into offset.
                activity.runOnUiThread(new OwnerGrantsLoader(activity, requestSession, offset, counts, listLayout, call, rangeText, previousButton, pageSize, nextButton));
                return;
            default:
                CallTask callTask = (CallTask) result;
                MainActivity activity2 = this.activity;
                Session currentSession = activity2.currentSession;
                Session requestSession2 = state;
                // Ignore results for a different session or a superseded request.
                if (requestSession2 != currentSession || counts[0] != index) {
                    return;
                }
                LinearLayout linearLayout = listLayout;
                linearLayout.removeAllViews();
                // A failed call or a missing JSON body shows the call's callback text, and the
                // next button keeps whatever state it had.
                if (!callTask.flag || ((JSONObject) callTask.owner) == null) {
                    rangeText.setText(activity2.localize("Assignments unavailable"));
                    linearLayout.addView(activity2.createEmptyStateText((String) callTask.callback));
                    previousButton.setEnabled(offset > 0);
                } else {
                    JSONArray array = ((JSONObject) callTask.owner).optJSONArray("items");
                    // total falls back to the item count when it is absent, and to 0 when items is
                    // missing too.
                    int total = ((JSONObject) callTask.owner).optInt("total", array == null ? 0 : array.length());
                    int count = array == null ? 0 : array.length();
                    int end = offset + count;
                    // Example: offset 25 with 10 items and a total of 35 shows 26-35 / 35 and
                    // disables next, because 35 is not below 35. An empty page at offset 0 shows
                    // 0-0.
                    rangeText.setText((count == 0 ? 0 : offset + 1) + "-" + end + " / " + total);
                    previousButton.setEnabled(offset > 0);
                    nextButton.setEnabled(end < total);
                    if (array == null || array.length() == 0) {
                        linearLayout.addView(activity2.createEmptyStateText("No matching users"));
                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            if (item != null) {
                                String userId = item.optString("objectId");
                                String display = item.optString("displayName", item.optString("email"));
                                String email = item.optString("email");
                                Switch toggle = new Switch(activity2);
                                // A privileged address is shown as granted and locked, whatever
                                // nearbyBluetooth says.
                                toggle.setChecked(item.optBoolean("nearbyBluetooth", false) || ChatUtils.isPrivilegedEmailAddress(email));
                                toggle.setEnabled(!ChatUtils.isPrivilegedEmailAddress(email));
                                linearLayout.addView(activity2.createSwitchRow(R.drawable.ic_dw_lock, display, email, toggle));
                                // Dividers go between rows, not after the last index.
                                if (i + 1 < array.length()) {
                                    activity2.addDivider(linearLayout);
                                }
                                // The listener receives this slot before the slot is filled, and
                                // the slot holds the listener once the next lines run.
                                CompoundButton.OnCheckedChangeListener[] listenerSlot = new CompoundButton.OnCheckedChangeListener[1];
                                PermissionSwitchListener permissionSwitchListener = new PermissionSwitchListener(
                                        activity2,
                                        userId,
                                        requestSession2,
                                        listenerSlot
                                );
                                listenerSlot[0] = permissionSwitchListener;
                                // The listener is attached after setChecked, so setting the
                                // initial state does not fire it.
                                toggle.setOnCheckedChangeListener(permissionSwitchListener);
                            }
                        }
                    }
                }
        }
    }
}
