/*
 * Handles three kinds of click through one listener chosen by mode: 0 opens the company icon menu,
 * 1 picks a new owner, and any other value opens a chat attachment on MainActivity. flag and
 * payload mean different things in each mode, and every branch casts target and payload. A
 * listener built with the wrong types therefore throws ClassCastException on click.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ActionClickListener10 implements View.OnClickListener {
    public final int mode;
    public final BaseActivity target;
    public final boolean flag;
    public final Object payload;

    public ActionClickListener10(BaseActivity target, boolean flag, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
    }

    /**
     * Always builds a mode 1 listener, with the owner candidate as payload and removeSelf as flag.
     */
    public ActionClickListener10(CompanySettingsActivity companySettingsActivity, CompanyAdmin ownerCandidate, boolean removeSelf) {
        this.mode = 1;
        this.target = companySettingsActivity;
        this.payload = ownerCandidate;
        this.flag = removeSelf;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                onEditIcon();
                break;
            case 1:
                onTransferOwnership();
                break;
            default:
                MainActivity ma = (MainActivity) target;
                // flag chooses the photo viewer over the general attachment opener.
                if (flag) {
                    ma.showPhotoViewer((ChatMessage) payload);
                } else {
                    ma.openAttachment((ChatMessage) payload);
                }
                break;
        }
    }

    private void onTransferOwnership() {
        CompanySettingsActivity csa = (CompanySettingsActivity) target;
        CompanyAdmin owner = (CompanyAdmin) payload;
        boolean someoneElseStepsDown = flag;
        java.util.ArrayList<String> candidates = new java.util.ArrayList<>();
        java.util.ArrayList<CompanyAdmin> members = csa.company.pendingList;
        // Candidates are every non-null member except the acting user, offered by name in member
        // order.
        for (CompanyAdmin member : members) {
            if (member != null && !member.name.equals(csa.actorId)) candidates.add(member.name);
        }
        // With no other member there is nobody to hand ownership to, so only a message is shown.
        if (candidates.isEmpty()) {
            csa.showMessage("The new Owner must already be in the company.");
            return;
        }
        String[] choices = candidates.toArray(new String[0]);
        new AlertDialog.Builder(csa)
                .setTitle("Transfer ownership? The company must keep at least one Owner.")
                .setItems(choices, new OwnerChoiceListener(csa, choices, owner, someoneElseStepsDown))
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void onEditIcon() {
        CompanySettingsActivity csa = (CompanySettingsActivity) target;
        String key = (String) payload;
        boolean hasIcon = flag;
        // Removal is offered only when an icon exists and the actor's email is privileged.
        boolean canRemove = hasIcon && ChatUtils.isPrivilegedEmailAddress(csa.actorEmail);
        List<IconAction> actions = ImagePaths.menuActions(key, hasIcon, canRemove);
        // Without an icon the menu is skipped and the icon dialog opens directly.
        if (!hasIcon) {
            csa.showIconDialog(key);
            return;
        }
        // labels and actionList grow together, so the index the dialog reports selects the
        // matching action; values without a case are left out of both.
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<IconAction> actionList = new ArrayList<>();
        for (IconAction a : actions) {
            switch (a) {
                case VIEW:
                    labels.add("View");
                    actionList.add(a);
                    break;
                case CAMERA:
                    labels.add("Take photo");
                    actionList.add(a);
                    break;
                case GALLERY:
                    labels.add("Choose photo");
                    actionList.add(a);
                    break;
                case REMOVE:
                    labels.add("Remove");
                    actionList.add(a);
                    break;
            }
        }
        new AlertDialog.Builder(csa)
                .setTitle("Company icon")
                .setItems(labels.toArray(new String[0]), new DialogClickHandler4(csa,  actionList, key, 0))
                .setNegativeButton("Close", null)
                .show();
    }

}
