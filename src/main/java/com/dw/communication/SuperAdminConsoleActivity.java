/*
 * Lists companies awaiting approval and lets a privileged account approve or reject them. onCreate
 * reads demo mode and the acting email from the intent, then loads either sample data or the
 * stored company state. render rebuilds the whole list from directory.memberList each time.
 * setCompanyStatus rewrites the chosen company's entries and updates the directory's own
 * visibility when it is the chosen company. It then saves outside demo mode and renders again.
 * ChatUtils.isPrivilegedEmailAddress(actorEmail) gates both the list and each action.
 */
package com.dw.communication;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import util.StringFormatter;

public final class SuperAdminConsoleActivity extends BaseActivity {

    public boolean demoMode;
    public String actorEmail = "";
    public GroupDraft directory;
    public LinearLayout listContainer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiStyles.applySystemBarsStyle(this, true);
        demoMode = getIntent() != null && getIntent().getBooleanExtra("eagle_demo", false);
        actorEmail = getIntent() == null ? "" : getIntent().getStringExtra("actor_email");
        // A missing or empty actor_email stays empty outside demo mode. In demo mode a fixed demo
        // address is used instead.
        if (actorEmail == null || actorEmail.isEmpty()) {
            actorEmail = demoMode ? "superadmin@demo.example" : "";
        }
        directory = demoMode ? AppPrefs.buildSampleCompany() : AppPrefs.loadCompanyState(this);
        // Outside demo mode the member list is replaced by the one from a second load of the
        // stored state.
        if (!demoMode) {
            GroupDraft local = AppPrefs.loadCompanyState(this);
            directory.memberList.clear();
            directory.memberList.addAll(local.memberList);
        }
        listContainer = JsonUtils.createColumn(this);
        setContentView(JsonUtils.wrapInScroll(this, listContainer));
        render();
    }

    /**
     * Clears the container and rebuilds every view, so it can be called again after each change to
     * directory.
     */
    public final void render() {
        listContainer.removeAllViews();
        listContainer.addView(JsonUtils.createHeader(this, "Super admin", new AdminConsoleClickListener(this, 0)));

        // Without the privilege, only the header and a refusal line are shown.
        if (!ChatUtils.isPrivilegedEmailAddress(actorEmail)) {
            listContainer.addView(JsonUtils.createBodyText(this, "This console is for the Super admin only."));
            return;
        }

        listContainer.addView(JsonUtils.createBodyText(this,
                "Newly created companies stay pending until you approve them. You can view and manage any active company. "
                        + "Approvals are kept on this device until the company directory update is applied."));

        listContainer.addView(JsonUtils.createSectionTitle(this, "Companies waiting for approval"));

        int pendingCount = 0;
        // Iterates over a copy of memberList. An entry is pending when its state field is
        // pending_company, or pending in any letter case, such as Pending.
        for (AdminAccount company : new ArrayList<>(directory.memberList)) {
            String id = company.state;
            String name = company.companyName;
            String membershipStatus = company.status;
            String approvalState = company.email;
            if (!"pending_company".equals(id)
                    && !"pending".equalsIgnoreCase(id)
                    && !"PENDING".equalsIgnoreCase(id)) {
                continue;
            }
            pendingCount++;
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(0, UiStyles.dp(this, 8), 0, UiStyles.dp(this, 8));
            row.addView(JsonUtils.createBodyText(this, name));
            StringBuilder detail = new StringBuilder();
            detail.append(name.concat(" is waiting for Super admin approval before it becomes active."));
            String createdBy;
            // Both fields empty gives no creator text. Otherwise the text is " Created by " plus
            // membershipStatus and a period. When approvalState is non-empty, it is first combined
            // with membershipStatus through StringFormatter.join using a middle-dot separator.
            if (approvalState.isEmpty() && membershipStatus.isEmpty()) {
                createdBy = "";
            } else {
                StringBuilder prefix = new StringBuilder(" Created by ");
                if (!approvalState.isEmpty()) {
                    membershipStatus = util.StringFormatter.join(approvalState, " \u00b7 ", membershipStatus);
                }
                createdBy = StringFormatter.appendToString(prefix, membershipStatus, ".");
            }
            detail.append(createdBy);
            row.addView(JsonUtils.caption(this, detail.toString()));
            // Each button gets its own AdminClickListener holding this company, with code 0 for
            // Approve and 1 for Reject.
            row.addView(JsonUtils.createPrimaryButton(this, "Approve", new AdminClickListener(this, company, 0)));
            row.addView(JsonUtils.createSecondaryButton(this, "Reject", new AdminClickListener(this, company, 1)));
            listContainer.addView(row);
            listContainer.addView(JsonUtils.createDivider(this));
        }
        if (pendingCount == 0) {
            listContainer.addView(JsonUtils.caption(this, "No companies are waiting for approval."));
        }

        if (ChatUtils.isPrivilegedEmailAddress(actorEmail)) {
            listContainer.addView(
                    JsonUtils.createSecondaryButton(this, "Open company settings", new AdminConsoleClickListener(this, 1)));
        }
    }

    /**
     * Rechecks the privilege when the action runs. On refusal only a toast appears and nothing
     * changes. FlaggedText pairs the go-ahead flag with the toast text used on both paths.
     */
    public final void setCompanyStatus(AdminAccount target, boolean approve) {
        String companyId = target.companyId;
        FlaggedText notice;
        if (approve) {
            if (!ChatUtils.isPrivilegedEmailAddress(actorEmail)) {
                notice = new FlaggedText(false, "Only the Super admin can approve a company.");
            } else {
                notice = new FlaggedText(true, "The company is now active.");
            }
        } else if (!ChatUtils.isPrivilegedEmailAddress(actorEmail)) {
            notice = new FlaggedText(false, "Only the Super admin can reject a company.");
        } else {
            notice = new FlaggedText(true, "The company was not approved.");
        }
        boolean ok = notice.enabled;
        String message = notice.text;
        if (!ok) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        String updatedState = approve ? "active" : "rejected";
        // Every member whose companyId matches is replaced by a new AdminAccount with the same
        // fields and updatedState as its last argument, and other members keep their place.
        // Example: approving company c1 when it has two entries rewrites both.
        ArrayList<AdminAccount> rebuilt = new ArrayList<>();
        for (AdminAccount member : directory.memberList) {
            if (member.companyId.equals(companyId)) {
                rebuilt.add(new AdminAccount(
                        member.companyId,
                        member.companyName,
                        member.role,
                        member.status,
                        member.email,
                        updatedState
                ));
            } else {
                rebuilt.add(member);
            }
        }
        directory.memberList.clear();
        directory.memberList.addAll(rebuilt);

        // The directory's own visibility follows the decision when the target matches it, by id
        // against displayName or by name against description: active on approve, none on reject.
        if (companyId.equals(directory.displayName) || target.companyName.equals(directory.description)) {
            directory.visibility = approve ? "active" : "none";
        }

        // In demo mode changes stay in memory only and are lost with the activity.
        if (!demoMode) {
            AppPrefs.saveCompanyState(this, directory);
        }

        // render then redraws the list from the rebuilt memberList.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        render();
    }
}
