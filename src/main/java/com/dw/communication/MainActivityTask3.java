/*
 * Runs one of several unrelated activity jobs, picked by `mode`, reusing four untyped fields
 * (`payload`, `data`, `extra`, `flag`) whose meaning each branch sets by casting. Mode 0 rebuilds
 * a filtered contact-invitation list, and mode 1 dismisses a dialog and updates a form. Modes 3
 * and 2 form a chain: mode 3 loads a bitmap from a Uri and posts a new mode-2 task to the UI
 * thread, which opens a crop dialog. Mode 4 applies a profile check for nearby direct access, and
 * mode 5 applies an invitation list result and may show a throttled reminder. Mode 6 calls the
 * backend to activate or deactivate a user and posts the outcome to a `MainActivityUiTask`; any
 * other mode sets a picture and styles its background.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.async.CallTask;
import issues.IssueRecord;
import app.remote.BackendClient;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Each branch casts the untyped fields to its own types, so a caller must pass the types its
 * chosen mode expects; a mismatch fails with `ClassCastException` only when `run` executes.
 */
public final class MainActivityTask3 implements Runnable {

    public final int mode;

    public final MainActivity activity;

    public final Object payload;

    public final boolean flag;

    public final Object extra;

    public final Object data;
    /**
     * Always builds a mode-6 task: the contact is the payload, `incoming` becomes the activate
     * flag, the toggle button is `extra` and `subs` is `data`.
     */
    public MainActivityTask3(MainActivity activity, Contact request, boolean incoming, ImageButton toggle, ArrayList subs) {
        this.mode = 6;
        this.activity = activity;
        this.payload = request;
        this.flag = incoming;
        this.extra = toggle;
        this.data = subs;
    }
    /**
     * Differs from the next constructor only in the order of `extra` and `flag`; both store the
     * same fields.
     */
    public MainActivityTask3(MainActivity activity, Object payload, Object data, Object extra, boolean flag, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
        this.data = data;
        this.extra = extra;
        this.flag = flag;
    }
    public MainActivityTask3(MainActivity activity, Object payload, Object data, boolean flag, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
        this.data = data;
        this.flag = flag;
        this.extra = extra;
    }

    @Override
    public void run() {

      // Every case starts by copying `activity` and casting fields, so adding a mode means
      // matching the cast types in every caller that creates that mode.
      switch (mode) {

        case 0: {

            MainActivity me = activity;

            LinearLayout listContainer = (LinearLayout) payload;

            ArrayList<ContactInvite> items = (java.util.ArrayList<ContactInvite>) data;

            EditText searchBox = (EditText) extra;

            boolean invitations = flag;

            boolean inspecting = com.dw.communication.MainActivity.previewsPaused;

            // Case 0: the filter is read from the search box on each run, so the list always
            // reflects the box's current text.
            String filter = searchBox.getText().toString();

            // Clearing first lets this task be rerun for each keystroke without rows piling up.
            listContainer.removeAllViews();

            // Matching is case-insensitive: both the needle and the haystack are lower-cased with
            // `Locale.ROOT`.
            String needle = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);

            int shown = 0;

            // Null entries are skipped and not counted, so a list of only nulls shows the empty
            // label.
            for (ContactInvite request : items) {

                if (request == null) continue;

                String name = request.name;

                if (needle != null && !needle.isEmpty()) {

                    String haystack = MainActivity.joinNonBlank(

                        " ",

                        new String[] {

                            request.name,

                            request.sortKey,

                            request.peerId,

                            request.message,

                            request.reason,

                            request.updatedAt,

                            request.createdAt

                        }

                    ).toLowerCase(Locale.ROOT);

                    // A row matches if its joined fields contain the needle or the needle with
                    // every '@' removed. For example, "@ana" still matches a contact whose fields
                    // contain "ana" but never "@ana".
                    if (!haystack.contains(needle) && !haystack.contains(needle.replace("@", ""))) continue;

                }

                // Counts only rows that passed the filter; zero at the end triggers the
                // empty-state label.
                shown++;

                LinearLayout row = me.createRowLayout();

                row.setGravity(Gravity.CENTER_VERTICAL);

                row.setPadding(me.dpToPx(10), me.dpToPx(10), me.dpToPx(9), me.dpToPx(10));

                row.setBackground(me.createRoundedBackground(me.surfaceColor, me.dpToPx(8), 0, 0));

                FrameLayout avatar = me.createAvatarView(42, name, "", request.avatarUrl);

                row.addView(avatar, new LinearLayout.LayoutParams(me.dpToPx(42), me.dpToPx(42)));

                LinearLayout labels = me.createColumnLayout();

                labels.setPadding(me.dpToPx(10), 0, me.dpToPx(8), 0);

                labels.addView(me.createLabel(name, 14, me.accentColor, Typeface.BOLD));

                String contactMention = CommunicatorUtils.toMention(request.sortKey);

                // Incoming pending requests read "Wants to connect · Messages are available now".
                // Accepted ones show created and updated times joined by " · ", and the rest read
                // "Request sent · Messages are available now".
                String status = request.isIncomingPending()

                    ? me.localize("Wants to connect")

                        + " · "

                        + me.localize("Messages are available now")

                    : request.isAccepted()

                        ? request.createdAt + " · " + request.updatedAt

                        : request.isIncomingPending()

                            ? me.localize("Request received")

                            : me.localize("Request sent") + " · " + me.localize("Messages are available now");

                // The mention line is added only when `toMention` yields a non-empty string.
                if (!contactMention.isEmpty()) {

                    labels.addView(me.createLabel(contactMention, 11, me.accentColor2, Typeface.NORMAL));

                }

                labels.addView(me.createLabel(status, 11, me.mutedColor, Typeface.NORMAL));

                // Zero width with weight 1 makes the label column take all width left after the
                // avatar and the action buttons.
                row.addView(

                    labels,

                    new LinearLayout.LayoutParams(

                        0,

                        LinearLayout.LayoutParams.WRAP_CONTENT,

                        1f

                    )

                );

                LinearLayout actions = me.createRowLayout();

                actions.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

                // Pending incoming requests get accept, ignore and block with listener codes 0, 1
                // and 2. Other rows get open chat (3) and, when accepted, a block button with its
                // own code 4.
                if (request.isIncomingPending()) {

                    View accept = me.createIconButton("Accept invitation", R.drawable.ic_dw_check, true);

                    View ignore = me.createIconButton("Ignore invitation", R.drawable.ic_dw_close, false);

                    View block = me.createIconButton("Block contact", R.drawable.ic_dw_block, false);

                    actions.addView(accept, new LinearLayout.LayoutParams(me.dpToPx(48), me.dpToPx(48)));

                    actions.addView(ignore, new LinearLayout.LayoutParams(me.dpToPx(48), me.dpToPx(48)));

                    actions.addView(block, new LinearLayout.LayoutParams(me.dpToPx(48), me.dpToPx(48)));

                    accept.setOnClickListener(new ActionClickListener2(me, request, 0));

                    ignore.setOnClickListener(new ActionClickListener2(me, request, 1));

                    block.setOnClickListener(new ActionClickListener2(me, request, 2));

                } else {

                    View open = me.createIconButton("Open chat", R.drawable.ic_dw_compose, false);

                    actions.addView(open, new LinearLayout.LayoutParams(me.dpToPx(48), me.dpToPx(48)));

                    open.setOnClickListener(new ActionClickListener2(me, request, 3));

                    if (request.isAccepted()) {

                        View block = me.createIconButton("Block contact", R.drawable.ic_dw_block, false);

                        actions.addView(block, new LinearLayout.LayoutParams(me.dpToPx(48), me.dpToPx(48)));

                        block.setOnClickListener(new ActionClickListener2(me, request, 4));

                    }

                }

                row.addView(actions);

                // -1 and -2 are `MATCH_PARENT` width and `WRAP_CONTENT` height; the 7dp bottom
                // margin spaces the rows.
                LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, -2);

                rowLp.bottomMargin = me.dpToPx(7);

                listContainer.addView(row, rowLp);

            }

            // With no search text the message depends on `invitations`; with search text it always
            // reads "No matching contacts".
            if (shown == 0) {

                listContainer.addView(

                    me.createEmptyLabel(

                        needle.isEmpty()

                            ? invitations ? "No invitations are waiting" : "No contacts or invitations yet"

                            : "No matching contacts"

                    )

                );

            }

            break;

        }

        case 1: {

            MainActivity me = activity;

            // Case 1: the dialog arrives inside a one-element array and is read from index 0 at
            // run time; a null entry just skips the dismiss.
            Dialog[] dialogRef = (android.app.AlertDialog[]) payload;

            String requestId = (String) data;

            boolean issue = flag;

            IssueRecord record = (IssueRecord) extra;

            boolean updating = com.dw.communication.MainActivity.previewsPaused;

            Dialog dialog = dialogRef[0];

            if (dialog != null) dialog.dismiss();

            // `flag` picks the state passed to `updateForm`: true sends "open", false sends
            // "closed".
            me.updateForm(

                requestId,

                issue ? "open" : "closed",

                record,

                null

            );

            break;

        }

        case 2: {

            MainActivity me = activity;

            Bitmap original = (Bitmap) payload;

            String title = (String) data;

            boolean square = flag;

            ByteFrameReceiver callback = (ByteFrameReceiver) extra;

            boolean editing = com.dw.communication.MainActivity.previewsPaused;

            // Case 2: a null bitmap, as mode 3 passes on when loading fails, ends with a toast and
            // no dialog.
            if (original == null) {

                Toast.makeText(me, "Could not read that photo.", Toast.LENGTH_LONG).show();

                return;

            }

            ImageCropView cropView = new ImageCropView(me, original);

            // The crop area is the screen width minus 48dp, capped at 440dp. For example, 1080px
            // wide at density 3 gives min(1080-144, 1320) = 936px.
            int previewSize = Math.min(

                me.getResources().getDisplayMetrics().widthPixels - me.dpToPx(48),

                me.dpToPx(440)

            );

            FrameLayout cropFrame = new FrameLayout(me);

            cropFrame.setPadding(0, me.dpToPx(8), 0, 0);

            cropFrame.addView(cropView, new FrameLayout.LayoutParams(-1, previewSize));

            // Both buttons are created with null listeners; the show listener below receives the
            // dialog, crop view, callback and square flag.
            AlertDialog dialog = new AlertDialog.Builder(me)

                .setTitle(me.localize(title))

                .setView(cropFrame)

                .setPositiveButton(me.localize("Use photo"), null)

                .setNegativeButton(me.localize("Cancel"), null)

                .create();

            dialog.setOnShowListener(

                new DialogShowListener9(

                    dialog,

                    cropView,

                    callback,

                    me,

                    square

                )

            );

            // The original bitmap goes to the dismiss handler (mode 4), so it is handled however
            // the dialog closes.
            dialog.setOnDismissListener(new DismissHandler4(original, 4));

            dialog.show();

            break;

        }

        case 3: {

            MainActivity me = activity;

            Uri selected = (Uri) payload;

            String title = (String) data;

            boolean square = flag;

            ByteFrameReceiver callback = (ByteFrameReceiver) extra;

            boolean loading = com.dw.communication.MainActivity.previewsPaused;

            // Case 3: the bitmap is loaded here and the dialog work is posted to the UI thread as
            // a mode-2 task with the same title, square flag and callback.
            Bitmap bitmap = me.loadBitmap(selected);

            me.runOnUiThread(new MainActivityTask3(me, bitmap, title, square, callback, 2));

            break;

        }

        case 4: {

            MainActivity me = activity;

            Session session = (Session) payload;

            CallTask local = (CallTask) data;

            boolean ok = local.flag;

            Runnable pending = (Runnable) extra;

            boolean verifying = flag;

            boolean granted = false;

            // Case 4: the checked flag is cleared before the session test, so even a result for a
            // stale account clears it.
            me.adminChecked = false;

            // Ignore results for an account that is no longer active; a refresh that only renewed its tokens keeps them
            if (me.activeSession == null || !me.activeSession.email.equals(session.email)) return;

            // Access is granted only when the call succeeded and the returned profile has
            // `nearbyBluetooth` set to true; a missing key counts as false.
            if (ok) {

                JSONObject profile = (JSONObject) local.owner;

                granted = profile != null

                    && profile.optBoolean("nearbyBluetooth", false);

            }

            // Stored even when false, so a failed or negative check revokes any earlier grant.
            me.directAccessGranted = granted;

            // A waiting action runs only on a grant. Otherwise, in verifying mode a toast reports
            // either the missing assignment (call succeeded) or the error text in `local.callback`
            // (call failed).
            if (granted && pending != null) {

                pending.run();

            } else if (verifying) {

                Toast.makeText(

                    me,

                    ok

                        ? me.localize("Nearby direct access has not been assigned to this account.")

                        : (String) local.callback,

                    Toast.LENGTH_LONG

                ).show();

            } else if (me.screenState == 3

                && me.pendingAction == null

                // A page opened from Settings (Theme, Notifications) stays shown.
                && me.screenRoot == me.tabRoot

                && me.contentContainer != null) {

                // Redraws screen 3 only when it is the visible tab-level screen with no pending
                // action.
                me.showScreen(3);

            }

            break;

        }

        case 5: {

            MainActivity me = activity;

            Session user = (Session) payload;

            com.dw.communication.ListResult local = (com.dw.communication.ListResult) data;

            View btn = (View) extra;

            boolean showAlert = flag;

            // Case 5: unlike case 4, the session is compared by reference, so a result for a
            // replaced session object is dropped even with the same email.
            me.enabledFlag = false;

            if (user != me.activeSession || !local.ok) return;

            // The unread count is the number of returned invitations, and it updates the invites
            // view and tab bar before any reminder check.
            me.unreadCount = local.items.size();

            me.updateInvitesView(btn);

            if (me.rootLayout != null) me.buildTabBar();

            SharedPreferences prefs = me.getSharedPreferences("dw_contact_invite_reminders", Context.MODE_PRIVATE);

            String prefKey = JsonUtils.reminderKey(user.email);

            // The reminder needs pending items, the alert flag, no open dialog, `previewsPaused`
            // set, window focus, a live activity and no active call; failing any of these just
            // returns.
            if (local.items.isEmpty() || !showAlert

                || me.activeDialog3 != null

                || !com.dw.communication.MainActivity.previewsPaused

                || !me.hasWindowFocus()

                || me.isFinishing() || me.isDestroyed()

                || AppUpdateManager.isCallActive(me)) {

                return;

            }

            long now = System.currentTimeMillis();

            // Throttle invitation reminders per account
            synchronized (JsonUtils.class) {

                int count = local.items.size();

                // The last reminder time (0 if never stored), the invitation count and the current
                // time decide whether to remind. The new time is saved under the lock before the
                // dialog opens.
                if (!JsonUtils.shouldRemind(prefs.getLong(prefKey, 0L), count, now)) return;

                prefs.edit().putLong(prefKey, now).apply();

            }

            me.showContactInvitations(local.items, true);

            break;

        }

        case 6: {

            MainActivity me = activity;

            Contact request = (Contact) payload;

            boolean activate = flag;

            ImageButton toggle = (ImageButton) extra;

            ArrayList parent = (ArrayList) data;

            BackendClient client = me.session2;

            String userId = request.objectId;

            // Case 6 reads `currentSession`, not `activeSession`, and checks configuration, then a
            // non-blank token, then a non-blank object id, each failing with its own message.
            Session session = me.currentSession;

            BackendClient settings = (BackendClient) client.context;

            androidx.fragment.app.a_2 savedResult;

            String token;

            if (!client.isConfigured()) {

                savedResult = new androidx.fragment.app.a_2(false, null, "Account service is not configured.", 0, 3);

            } else if (session == null || (token = session.sessionToken) == null || token.trim().isEmpty()) {

                savedResult = new androidx.fragment.app.a_2(false, null, "Remote admin session required.", 0, 3);

            } else if (userId == null || userId.trim().isEmpty()) {

                savedResult = new androidx.fragment.app.a_2(false, null, "Remote user object id required.", 0, 3);

            } else {

                // RPC backends use a stored procedure, others a cloud function
                try {

                    JSONObject body = new JSONObject();

                    JSONObject response;

                    // The two backends use different field names for the same request:
                    // `target_user_id`/`enabled` for the RPC call and `objectId`/`active` for the
                    // POST.
                    if (settings.usesRpc()) {

                        body.put("target_user_id", userId);

                        body.put("enabled", activate);

                        response = client.callRpc(session, "dw_admin_set_user_active", body);

                    } else {

                        body.put("objectId", userId);

                        body.put("active", activate);

                        response = client.request("POST", settings.baseUrl().concat("/functions/adminSetUserActive"),

                            token, body);

                    }

                    // Success is decided only by the presence of a "result" key; otherwise the
                    // response's "error" text or a default message is used.
                    if (!response.has("result")) {

                        String error = response.optString("error", "Admin update failed.");

                        savedResult = new androidx.fragment.app.a_2(false, null, error, 0, 3);

                    } else {

                        savedResult = new androidx.fragment.app.a_2(true, response.toString(), null, 0, 3);

                    }

                } catch (Exception error) {

                    // Any exception from building or sending the request becomes a failed result,
                    // so the UI task below is always posted.
                    savedResult = new androidx.fragment.app.a_2(false, null, error.getMessage(), 0, 3);

                }

            }

            me.runOnUiThread(

                new MainActivityUiTask(

                    me,

                    toggle,

                    savedResult,

                    request,

                    activate,

                    parent

                )

            );

            break;

        }

        default: {

            MainActivity me = activity;

            ImageView picture = (ImageView) payload;

            Bitmap bitmap = (Bitmap) data;

            boolean circular = flag;

            ImageView background = (ImageView) extra;

            boolean artVisible = com.dw.communication.MainActivity.previewsPaused;

            // Default mode: the bitmap is always set. A non-circular picture hides the background
            // view, while a circular one gets 9dp padding and a 22dp-radius dark backdrop with
            // alpha 175 of 255.
            picture.setImageBitmap(bitmap);

            if (!circular) {

                background.setVisibility(View.GONE);

            } else {

                int pad = me.dpToPx(9);

                background.setPadding(pad, pad, pad, pad);

                background.setBackground(me.createRoundedBackground(Color.argb(175, 43, 34, 36), me.dpToPx(22), 0, 0));

            }

            break;

        }

      }

    }

}
