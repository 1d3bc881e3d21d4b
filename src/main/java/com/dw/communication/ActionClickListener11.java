/*
 * Sends a view click to one of several screen handlers, picked by the kind value set at
 * construction. The target and both arguments are stored as plain Objects and cast inside each
 * branch, so each kind must be built with the matching types; a wrong pairing only fails with
 * ClassCastException when the click arrives. Kinds 0, 1 and the default share one shape: a button
 * label and a Runnable that runs only when the owner's state allows it.
 */
package com.dw.communication;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

/** Click listener shared by several screens; the int mode selects the action. */
public final class ActionClickListener11 implements View.OnClickListener {
    /**
     * Picks the branch in onClick; any value outside 0 to 5 takes the default branch.
     */
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;

    public ActionClickListener11(Object owner, Object clickAction, Object cancelAction, int type) {
        this.kind = type;
        this.target = owner;
        this.arg1 = clickAction;
        this.arg2 = cancelAction;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                ApprovalDialog approvalDialog = (ApprovalDialog) this.target;
                String buttonLabel = (String) this.arg1;
                Runnable action = (Runnable) this.arg2;
                // A "Close" label always runs the action. Any other label needs the dialog
                // showable and its session idle, so "OK" during an active session does nothing.
                if (("Close".equals(buttonLabel) || (approvalDialog.canShow() && !approvalDialog.session.isActive()))) {
                    action.run();
                    return;
                }
                return;
            }
            case 1: {
                AuditActionDialog auditAction = (AuditActionDialog) this.target;
                String buttonLabel = (String) this.arg1;
                Runnable action = (Runnable) this.arg2;
                if (("Close".equals(buttonLabel) || (auditAction.isAlive() && !auditAction.guard.isActive()))) {
                    action.run();
                    return;
                }
                return;
            }
            case 2: {
                PeopleSearchDialog pane = (PeopleSearchDialog) this.target;
                String string = (String) this.arg1;
                String invite = (String) this.arg2;
                pane.getClass();
                // The first non-empty string decides: settings come before the invite, and the
                // invite before a plain search. Example: ("", "abc") calls resolveInvite.
                if (!string.isEmpty()) {
                    pane.loadGroupSettings();
                } else if (invite.isEmpty()) {
                    pane.search(false);
                } else {
                    pane.resolveInvite();
                }
                return;
            }
            case 3: {
                ChoiceListLayout choiceList = (ChoiceListLayout) this.target;
                EditText editText = (EditText) this.arg1;
                LinearLayout row = (LinearLayout) this.arg2;
                ArrayList editors = choiceList.editors;
                // Rows are removed only while more than two editors exist, so at least two always
                // remain.
                if (editors.size() > 2) {
                    // Index and focus are read before removal, because indexOf returns -1 once the
                    // editor is gone.
                    int position = editors.indexOf(editText);
                    boolean hadFocus = editText.hasFocus();
                    editors.remove(editText);
                    choiceList.rowContainer.removeView(row);
                    choiceList.updateChoiceState();
                    // Focus moves to the editor now at the removed index, or to the last one if
                    // the removed row was last. Example: with three editors, removing index 2
                    // leaves two, and min(2, 1) focuses index 1.
                    if (hadFocus) {
                        ((EditText) editors.get(Math.min(position, editors.size() - 1))).requestFocus();
                    }
                    choiceList.postAction.run();
                }
                return;
            }
            case 4: {
                DashboardView dashboardView = (DashboardView) this.target;
                LinearLayout detailsView = (LinearLayout) this.arg1;
                Button toggleButton = (Button) this.arg2;
                dashboardView.getClass();
                // 0 and 8 are View.VISIBLE and View.GONE. Any non-visible state, INVISIBLE
                // included, counts as hidden and flips to visible.
                boolean showDailyDetails = detailsView.getVisibility() != 0;
                detailsView.setVisibility(showDailyDetails ? 0 : 8);
                toggleButton.setText(dashboardView.translate(showDailyDetails ? "Hide daily data" : "Daily data"));
                return;
            }
            case 5: {
                SearchPanel searchPanel = (SearchPanel) this.target;
                ScreenStateCheck check = (ScreenStateCheck) this.arg1;
                MessageActionConsumer consumer = (MessageActionConsumer) this.arg2;
                // A negative matchIndex means there is no current match, and the check is
                // consulted only when a match exists.
                if (searchPanel.matchIndex >= 0 && check.getAsBoolean()) {
                    consumer.accept(searchPanel.matches.get(searchPanel.matchIndex));
                }
                return;
            }
            default: {
                DialogPresenter workDialog = (DialogPresenter) this.target;
                String label = (String) this.arg1;
                Runnable action = (Runnable) this.arg2;
                if (("Close".equals(label) || (workDialog.isActive() && !workDialog.dialogGate.isActive()))) {
                    action.run();
                    return;
                }
                return;
            }
        }
    }
}
