/*
 * Handles clicks for the forms pin view. One listener class serves several buttons, and the action
 * code fixed at construction picks what a click does on the shared host: dismiss its drawer
 * dialog, reload or page the forms, open a create menu or the translation dialog, or show the
 * drawer.
 */
package com.dw.communication;

import android.view.View;

import java.util.ArrayList;

public final class ActionClickListener5 implements View.OnClickListener {
    public final int action;
    public final FormsPinView host;

    public ActionClickListener5(FormsPinView host, int action) {
        this.action = action;

        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.host.drawerDialog.dismiss();
                break;
            case 1: {
                FormsPinView host = this.host;
                // While a load is running, the request is only recorded in the pending flag, so a
                // second loadForms call is not started on top of it.
                if (host.loading) {
                    host.pending = true;
                } else {
                    host.loadForms(0);
                }
                break;
            }
            case 2: {
                FormsPinView host = this.host;
                PrivateChatSession session = host.session;
                // No menu is built when the host reports it cannot show.
                if (!host.canShow()) {
                    return;
                }

                // Builds one menu entry per kind, in this order. Each entry has the same add icon,
                // the localized label and a ScheduledTask carrying the kind and code 4.
                ArrayList items = new ArrayList();
                String[] kinds = new String[]{"form", "audit", "quiz", "workflow"};
                for (int index = 0; index < kinds.length; index++) {
                    String label = kinds[index];
                    String text = FormsPinView.kindLabel(label);
                    String localizedText = ((MainActivity) session.activity).localize(text);
                    ActionItem item = new ActionItem(R.drawable.ic_dw_add, new ScheduledTask(host, label, 4), localizedText);
                    items.add(item);
                }
                String title = ((MainActivity) session.activity).localize("Create");
                AppPrefs.buildMessageActionsDialog(host.activity, title, "", items);
                break;
            }
            case 3: {
                FormsPinView host = this.host;
                if (host.canShow()) {
                    // The refresh flag is set before the drawer closes, and the translation dialog
                    // opens only while the session is valid.
                    host.refreshOnFocus = true;
                    host.drawerDialog.dismiss();
                    PrivateChatSession session = host.session;
                    if (session.isSessionValid()) {
                        ((MainActivity) session.activity).showTranslationDialog();
                    }
                }
                break;
            }
            case 4:
                this.host.loadForms(0);
                break;
            case 5: {
                FormsPinView host = this.host;
                FormInboxPage local = host.result;
                // When the current result has no more entries, the next offset comes from the
                // pager's page instead.
                if (!local.hasMore) {
                    local = (FormInboxPage) host.pager.page;
                }

                host.loadForms(local.nextOffset);
                break;
            }
            case 6:
                this.host.showDrawer();
                break;
            // Any unknown action code behaves like code 6.
            default:
                this.host.showDrawer();
        }
    }
}
