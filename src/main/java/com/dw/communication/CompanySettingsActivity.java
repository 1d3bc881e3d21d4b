/*
 * Builds and redraws the company settings screen, and handles the company icon photo flow.
 * onCreate reads intent extras for demo mode and the acting user. It then loads either a sample
 * company or the stored company state. rebuildView clears one scrolling column and rebuilds every
 * section from that state, the actor's entry in pendingList and permission checks. Background work
 * (icon save, photo crop) runs on named threads through listener and runnable objects; results
 * return through onCompanyUpdated, which applies the change, persists it outside demo mode and
 * redraws. captureFile survives recreation through the instance state so a camera result can still
 * find the photo.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.async.CallTask;

public final class CompanySettingsActivity extends BaseActivity {
    public static final int STABILITY = 0;

    /**
     * Request codes that onActivityResult and onRequestPermissionsResult compare against to tell a
     * gallery pick, a camera capture and the camera permission prompt apart.
     */
    private static final int PHOTO_REQUEST = 6201;
    private static final int CAMERA_REQUEST = 6202;
    private static final int CAMERA_PERMISSION_REQUEST = 6203;

    public GroupDraft company;
    public LinearLayout container;
    public TextView statusText;
    public boolean demoMode;
    public String actorEmail = "";
    public String actorId = "owner-1";
    /**
     * Target file of the pending camera capture. It is set in launchCamera, restored in onCreate,
     * saved in onSaveInstanceState, and cleared once onActivityResult reads it.
     */
    public java.io.File captureFile;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The capture path is restored before anything else, so a camera result that arrives after
        // the activity is recreated still has a file to check.
        String savedCapture = savedInstanceState == null ? null : savedInstanceState.getString("capture_file");
        if (savedCapture != null) captureFile = new java.io.File(savedCapture);
        UiStyles.applySystemBarsStyle(this, true);
        demoMode = getIntent() != null && getIntent().getBooleanExtra("eagle_demo", false);
        // The sample address is only a fallback in demo mode; otherwise a missing or empty extra
        // leaves actorEmail empty.
        String defaultEmail = demoMode ? "super.admin@example.com" : "";
        String extraEmail = getIntent() == null ? null : getIntent().getStringExtra("actor_email");
        actorEmail = extraEmail != null && !extraEmail.isEmpty() ? extraEmail : defaultEmail;
        String extraId = getIntent() == null ? null : getIntent().getStringExtra("actor_id");
        // An absent or empty actor_id extra falls back to "owner-1", so the lookup in rebuildView
        // always has a non-null key.
        actorId = extraId == null || extraId.isEmpty() ? "owner-1" : extraId;
        company = demoMode ? AppPrefs.buildSampleCompany() : AppPrefs.loadCompanyState(this);
        container = JsonUtils.createColumn(this);
        setContentView(JsonUtils.wrapInScrollView(this, container));
        rebuildView();
    }

    /**
     * Rebuilds the whole screen from current state after every change. Several branches return
     * early, so sections lower down appear only for an active company.
     */
    public final void rebuildView() {
        container.removeAllViews();
        container.addView(JsonUtils.createHeader(this, "Company", new CompanySettingsClickListener(this, 0)));
        boolean superAdmin = ChatUtils.isPrivilegedEmailAddress(actorEmail);
        boolean active = "active".equals(company.visibility);
        // Looks up the actor's own entry by actorId in pendingList; null means the actor is not
        // listed there.
        CompanyAdmin admin = CompanyRoles.findByName(company.pendingList, actorId);
        // Not listed yet: owners and admins get owner rights, everyone else is a plain member
        if (admin == null && !company.displayName.isEmpty()) {
            // "owner" in any letter case, or exactly lowercase "admin", gets the entry from
            // CompanyRoles.createCompany; anything else becomes mode 3 with no options, which the
            // checks below treat as a plain member.
            admin = ("OWNER".equalsIgnoreCase(company.memberRole)
                    || "owner".equalsIgnoreCase(company.memberRole)
                    || "admin".equals(company.memberRole))
                    ? CompanyRoles.createCompany(actorId)
                    : new CompanyAdmin(actorId, 3, Collections.EMPTY_SET);
        }
        // With no company name, or visibility "none", only the join/create prompt and the super
        // admin entry point are shown; the rest of the page needs a company.
        if (company.displayName.isEmpty() || "none".equals(company.visibility)) {
            container.addView(JsonUtils.createBodyText(this,
                    "You can join a company, create one, or continue on your own. You can change this later in Settings."));
            container.addView(JsonUtils.createPrimaryButton(this, "Choose a company",
                    new CompanySettingsClickListener(this, 1)));
            if (superAdmin) {
                addSuperAdminRows();
            }
            return;
        }
        boolean admin1 = admin != null && admin.isActive();
        boolean admin2 = CompanyRoles.hasPermission(actorEmail, admin,
                CompanyPermission.MANAGE_SETTINGS, active);
        // A null avatar becomes "" so the click listener and the icon loader always receive a
        // string.
        String icon = company.avatarUrl == null ? "" : company.avatarUrl;
        // The icon is editable for a super admin, an active entry, or anyone granted
        // MANAGE_SETTINGS; otherwise the same click listener gets false and only views it.
        boolean canEditIcon = superAdmin || admin1 || admin2;
        ImageView iconView = new ImageView(this);
        int iconSize = UiStyles.dp(this, 88);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.topMargin = UiStyles.dp(this, 8);
        iconParams.bottomMargin = UiStyles.dp(this, 8);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setLayoutParams(iconParams);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The group placeholder is set first, so it is what shows unless loadCircleIcon replaces
        // it.
        iconView.setImageResource(R.drawable.ic_dw_group);
        iconView.setClipToOutline(true);
        // Clipping to the custom outline gives the icon a circular crop.
        iconView.setOutlineProvider(new CircleOutlineProvider());
        iconView.setContentDescription(canEditIcon ? "Company icon" : "View company icon");
        iconView.setOnClickListener(new ActionClickListener10(this, canEditIcon, icon, 0));
        AppPrefs.loadCircleIcon(iconView, icon);
        container.addView(iconView);
        container.addView(JsonUtils.createSectionTitle(this, company.description));
        // An active entry reads "Owner", mode 2 reads "Co-admin", and anything else, including no
        // entry, reads "Member".
        String relation = admin1 ? "Owner" : admin != null && admin.mode == 2
                ? "Co-admin" : "Member";
        // For an inactive company a state suffix is added. For example, "pending_company" yields
        // "Owner — waiting for Super admin approval", while an unknown visibility such as "closed"
        // is shown as is: "Member — closed".
        if (!active) {
            String state = "pending_company".equals(company.visibility)
                    ? "waiting for Super admin approval"
                    : "pending_approval".equals(company.visibility) ? "join request pending"
                    : company.visibility;
            relation += " — " + state;
        }
        container.addView(JsonUtils.createSecondaryText(this, relation));
        // Both pending states stop the page here after an explanation; member management only
        // appears for an active company.
        if ("pending_approval".equals(company.visibility)) {
            container.addView(JsonUtils.createBodyText(this,
                    "Your request to join " + company.description
                            + " is waiting for an admin to approve it."));
            if (superAdmin) addSuperAdminRows();
            return;
        }
        if ("pending_company".equals(company.visibility)) {
            container.addView(JsonUtils.createBodyText(this,
                    company.description + " is waiting for Super admin approval. "
                            + "You will be its admin once it is approved."));
            if (superAdmin) addSuperAdminRows();
            return;
        }
        // The read-only note shows when the actor is not a super admin and has no entry or a mode
        // 3 entry.
        if (!ChatUtils.isPrivilegedEmailAddress(actorEmail)
                && (admin == null || admin.mode == 3) && !superAdmin) {
            container.addView(JsonUtils.createBodyText(this,
                    "You can view company information. An admin manages membership and settings."));
        }
        // Each management section below is gated by one permission checked against the actor's
        // entry and the active flag, with super admins always let through.
        if (CompanyRoles.hasPermission(actorEmail, admin,
                CompanyPermission.ADD_REMOVE_MEMBERS, active) || superAdmin) {
            container.addView(JsonUtils.createPrimaryButton(this, "Add members",
                    new CompanySettingsClickListener(this, 2)));
        }
        if (CompanyRoles.hasPermission(actorEmail, admin,
                CompanyPermission.APPROVE_JOINS, active) || superAdmin) {
            int pending = 0;
            // Only requests whose status is "pending_approval" and whose companyId equals
            // displayName count. For example, two matching requests out of five give "2 join
            // requests waiting.", and one gives "1 join request waiting."
            for (JoinRequest req : company.adminList) {
                if ("pending_approval".equals(req.status)
                        && req.companyId.equals(company.displayName)) {
                    pending++;
                }
            }
            container.addView(JsonUtils.createSecondaryText(this, pending == 0
                    ? "No join requests waiting."
                    : pending + " join request" + (pending == 1 ? "" : "s") + " waiting."));
            // The rows are built from a copy of adminList and use the same two filters as the
            // count above. Each row's listeners receive the JoinRequest itself, with 0 for approve
            // and 1 for decline.
            ArrayList<JoinRequest> copy = new ArrayList<>(company.adminList);
            for (JoinRequest request : copy) {
                if (!"pending_approval".equals(request.status)
                        || !request.companyId.equals(company.displayName)) {
                    continue;
                }
                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.VERTICAL);
                row.addView(JsonUtils.createBodyText(this,
                        request.personName + " · " + request.email));
                row.addView(JsonUtils.createButton(this, "Approve",
                        new CompanySettingsRequestListener(this, request, 0)));
                row.addView(JsonUtils.createButton(this, "Decline",
                        new CompanySettingsRequestListener(this, request, 1)));
                container.addView(row);
            }
        }
        if (CompanyRoles.hasPermission(actorEmail, admin,
                CompanyPermission.BULK_IMPORT, active) || superAdmin) {
            container.addView(JsonUtils.createButton(this, "Bulk import",
                    new CompanySettingsClickListener(this, 3)));
        }
        if (CompanyRoles.hasPermission(actorEmail, admin,
                CompanyPermission.EDIT_HIERARCHY, active) || superAdmin) {
            // This is only informational text; hierarchy editing has no control on this screen.
            container.addView(JsonUtils.createSecondaryText(this,
                    CompanyRoles.describePermission(CompanyPermission.EDIT_HIERARCHY)
                            .concat(" is available in Team Work for this company.")));
        }
        if (CompanyRoles.hasPermission(actorEmail, admin, CompanyPermission.MANAGE_ADMINS,
                active) || superAdmin) {
            container.addView(JsonUtils.createDivider(this));
            container.addView(JsonUtils.createSectionTitle(this, "Admins"));
            ArrayList<CompanyAdmin> admins = new ArrayList<>(company.pendingList);
            for (CompanyAdmin entry : admins) {
                // Null entries and mode 3 entries are left out of the Admins list. Only mode 2
                // entries get the permission checkboxes and the remove button below.
                if (entry == null || entry.mode == 3) continue;
                String label = entry.name + " · " + (entry.isActive() ? "Owner" : "Co-admin");
                container.addView(JsonUtils.createBodyText(this, label));
                if (entry.mode == 2) {
                    LinearLayout perms = new LinearLayout(this);
                    perms.setOrientation(LinearLayout.VERTICAL);
                    // EnumSet.copyOf throws on an empty collection that is not already an EnumSet,
                    // so an empty options set starts from noneOf instead.
                    final java.util.EnumSet<CompanyPermission> selected = entry.options.isEmpty()
                            ? java.util.EnumSet.noneOf(CompanyPermission.class)
                            : java.util.EnumSet.copyOf(entry.options);
                    // One checkbox per CompanyPermission value. Toggling one only edits the
                    // in-memory selected set, which is the same object handed to the Save
                    // listener, so nothing changes until "Save permissions" is pressed.
                    for (final CompanyPermission p : CompanyPermission.values()) {
                        CheckBox box = new CheckBox(this);
                        box.setText(CompanyRoles.describePermission(p));
                        box.setTextColor(UiStyles.textColor);
                        // 48dp keeps each checkbox row at a comfortable touch height.
                        box.setMinHeight(UiStyles.dp(this, 48));
                        box.setChecked(selected.contains(p));
                        box.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(
                                    android.widget.CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) selected.add(p); else selected.remove(p);
                            }
                        });
                        perms.addView(box);
                    }
                    container.addView(perms);
                    container.addView(JsonUtils.createButton(this, "Save permissions",
                            new CoAdminPermissionClickListener(this, admin, entry, selected, active)));
                    container.addView(JsonUtils.createButton(this, "Remove admin powers",
                            new DialogClickListener2(this, admin, entry, active, 1)));
                }
            }
            container.addView(JsonUtils.createSecondaryText(this,
                    "To add a co-admin, open Add members and grant admin powers there."));
        }
        // Read as (admin != null && admin.isActive()) || superAdmin: active entries and super
        // admins can transfer ownership.
        if (admin != null && admin.isActive() || superAdmin) {
            container.addView(JsonUtils.createDivider(this));
            container.addView(JsonUtils.createButton(this, "Transfer ownership",
                    new ActionClickListener10(this, admin, active)));
        }
        container.addView(JsonUtils.createDivider(this));
        container.addView(JsonUtils.createSectionTitle(this, "People"));
        if (company.pendingList.isEmpty()) {
            container.addView(JsonUtils.createSecondaryText(this, "No members listed on this device yet."));
        } else {
            for (CompanyAdmin item : company.pendingList) {
                // In the People list, the roles use the same rule as the actor's own label: active
                // is Owner, mode 2 is Co-admin, anything else is Member.
                if (item == null) continue;
                String role = item.isActive()
                        ? "Owner"
                        : item.mode == 2
                        ? "Co-admin" : "Member";
                container.addView(JsonUtils.createBodyText(this, item.name + " · " + role));
            }
        }
        container.addView(JsonUtils.createDivider(this));
        container.addView(JsonUtils.createSectionTitle(this, "Admin changes"));
        if (company.removedList.isEmpty()) {
            container.addView(JsonUtils.createSecondaryText(this, "No admin changes recorded on this device."));
        } else {
            // onCompanyUpdated appends changes to the end of removedList, so walking it backwards
            // lists the newest change first.
            for (int i = company.removedList.size() - 1; i >= 0; i--) {
                AdminAction entry = company.removedList.get(i);
                if (entry == null) continue;
                String actionText = entry.action;
                container.addView(JsonUtils.createSecondaryText(this,
                        entry.actor + " · " + actionText
                                + (entry.note.isEmpty() ? "" : " — ".concat(entry.note))));
            }
        }
        if (superAdmin) addSuperAdminRows();
        container.addView(JsonUtils.createSecondaryText(this,
                "Changes are saved on this device. They will apply for everyone "
                        + "when the company directory update is applied."));
        // The status line is recreated on each rebuild and added last, so showMessage writes to
        // the bottom of the current page.
        statusText = JsonUtils.createSecondaryText(this, "");
        container.addView(statusText);
    }

    /**
     * Adds a divider and the Super admin button, using listener code 4; several early-return
     * branches call it so super admins always reach it.
     */
    public final void addSuperAdminRows() {
        container.addView(JsonUtils.createDivider(this));
        container.addView(JsonUtils.createButton(this, "Super admin",
                new CompanySettingsClickListener(this, 4)));
    }

    /**
     * Applies a background result. flag marks success, callback holds the message, owner holds the
     * new list and payload holds an optional AdminAction. On failure only the message is shown and
     * no state changes.
     */
    public final void onCompanyUpdated(CallTask outcome) {
        String message = (String) outcome.callback;
        if (!outcome.flag) {
            showMessage(message);
            return;
        }
        // Clearing and refilling keeps the same pendingList object while replacing all of its
        // entries.
        company.pendingList.clear();
        company.pendingList.addAll((List<CompanyAdmin>) outcome.owner);
        AdminAction change = (AdminAction) outcome.payload;
        if (change != null) company.removedList.add(change);
        // Demo changes stay in memory only; otherwise the company state is persisted before the
        // screen is redrawn.
        if (!demoMode) AppPrefs.saveCompanyState(this, company);
        showMessage(message);
        rebuildView();
    }

    /**
     * Both arguments must be non-null because they are trimmed at once; an empty avatar after
     * trimming means the icon is removed. Demo mode changes memory only. Signed-out users save
     * locally. A signed-in session hands the work to a background thread.
     */
    public final void saveCompanyIcon(String avatarUrl, String joinCode) {
        final String avatar = avatarUrl.trim();
        final String invite = joinCode.trim();
        if (demoMode) {
            company.avatarUrl = avatar;
            company.inviteCode = invite;
            showMessage(avatar.isEmpty()
                    ? "Company icon removed in this preview."
                    : "Company icon updated in this preview.");
            rebuildView();
            return;
        }
        AccountStore store = new AccountStore(this);
        Session session = store.loadSession();
        if (session == null || !session.signedIn) {
            company.avatarUrl = avatar;
            company.inviteCode = invite;
            AppPrefs.saveCompanyState(this, company);
            showMessage("Company icon saved on this device. Sign in to update it for everyone.");
            rebuildView();
            return;
        }
        final String name = company.displayName;
        showMessage(avatar.isEmpty() ? "Removing company icon..." : "Saving company icon...");
        new Thread(new ChatListAdapter(this, name, avatar, invite, session, 0),
                "dw-company-icon-save").start();
    }

    /**
     * Shows the icon full size in a dialog with only a Close button; the placeholder stays if the
     * load does not replace it.
     */
    public final void showIconDialog(String avatarUrl) {
        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setMinimumHeight(UiStyles.dp(this, 240));
        image.setImageResource(R.drawable.ic_dw_group);
        image.setContentDescription("View company icon");
        AppPrefs.loadCircleIcon(image, avatarUrl);
        new AlertDialog.Builder(this)
                .setTitle("View company icon")
                .setView(image)
                .setNegativeButton("Close", null)
                .show();
    }

    /**
     * Records captureFile as dw-avatars/company-icon-capture.jpg under the app files directory,
     * which onActivityResult later checks for existence. The output Uri passed to the camera comes
     * from AppPrefs.captureCompanyIconUri. Any exception, such as no camera activity, clears
     * captureFile so no stale path is saved.
     */
    public final void launchCamera() {
        try {
            java.io.File directory = new java.io.File(getFilesDir(), "dw-avatars");
            captureFile = new java.io.File(directory, "company-icon-capture.jpg");
            Uri capture = AppPrefs.captureCompanyIconUri(this);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, capture);
            // The grant flags let the camera app write its photo to the supplied Uri.
            camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(camera, CAMERA_REQUEST);
        } catch (Exception error) {
            captureFile = null;
            showMessage("No camera app available.");
        }
    }

    /**
     * Cropping runs on a background thread with the thumbnail sizes and a CallbackDispatcher; the
     * short toast is the only feedback until it finishes.
     */
    public final void cropIconPhoto(Uri source) {
        int[] sizes = ImagePaths.THUMBNAIL_SIZES;
        CallbackDispatcher callback = new CallbackDispatcher(this, 0);
        Toast.makeText(this, "Preparing photo...", Toast.LENGTH_SHORT).show();
        new Thread(new ContactListUpdater(this, source, sizes, callback, 4),
                "dw-circle-icon-crop").start();
    }

    public final void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // statusText is null until a rebuild reaches the end of the page, so early messages are
        // only toasts.
        if (statusText != null) statusText.setText(message);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "capture_file", the key onCreate reads back.
        if (captureFile != null) outState.putString("capture_file", captureFile.getAbsolutePath());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // A gallery pick needs a returned data Uri; a result without one is ignored.
        if (requestCode == PHOTO_REQUEST && data != null && data.getData() != null) {
            cropIconPhoto(data.getData());
            return;
        }
        if (requestCode == CAMERA_REQUEST) {
            File captured = captureFile;
            // captureFile is cleared before the check so a later result cannot reuse the same
            // capture; cropping runs only if the photo file exists.
            captureFile = null;
            if (captured != null && captured.exists()) {
                cropIconPhoto(Uri.fromFile(captured));
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_PERMISSION_REQUEST) {
            return;
        }
        // An empty grantResults array, as from a cancelled prompt, falls through to the denial
        // message like a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
            return;
        }
        showMessage("Camera permission is needed to take a company icon photo.");
    }
}
