/*
 * Routes one click to one of fifteen fixed actions or a default action, chosen by the kind passed
 * at construction. The constructor stores an untyped target, and onClick casts it to the type that
 * kind expects before acting. The caller must therefore pair each kind with a matching object, or
 * the click throws ClassCastException.
 */
package com.dw.communication;

import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;

import org.json.JSONObject;

public final class BackClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public BackClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: ((ReminderDialog) target).load("list", new JSONObject()); break;
            case 1: ((GuardedRunnable) target).run(); break;
            case 2: ((CompanyAddMembersActivity) target).finish(); break;
            case 3: ((CompanyWorkspaceActivity) target).goBack(); break;
            case 4: { ActivityHolder h = (ActivityHolder) target; h.activity.startActivity(new android.content.Intent(h.activity, JatayuSettingsActivity.class)); } break;
            case 5: ((DialogDismissRunnable) target).run(); break;
            case 6: ((CompanyAdminRefreshTask) target).run(); break;
            // Only the first action runs; an empty array throws ArrayIndexOutOfBoundsException.
            case 7: { Runnable[] actions = (Runnable[]) target; actions[0].run(); } break;
            // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE, so repeated
            // clicks alternate between VISIBLE and GONE.
            case 8: { HorizontalScrollView scroll = (HorizontalScrollView) target; scroll.setVisibility(scroll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE); } break;
            case 9: ((CheckBox) target).toggle(); break;
            case 10: ((Runnable) target).run(); break;
            case 11: ((Runnable) target).run(); break;
            case 12: ((CompanyAdminRefreshTask) target).run(); break;
            case 13: ((ActionItem) target).action.run(); break;
            case 14: {
                MiniAppActivity activity = (MiniAppActivity) target;
                // Back steps through the web history first and finishes the Activity only when
                // there is no WebView or no page to return to.
                if (activity.webView != null && activity.webView.canGoBack()) activity.webView.goBack();
                else activity.finish();
            } break;
            // Every unlisted kind, negatives included, lands here; picker.viewBinder.activity must be
            // a MainActivity.
            default: { TemplatePicker picker = (TemplatePicker) target; MainActivity activity = (MainActivity) picker.viewBinder.activity; picker.viewBinder.confirmDismiss(picker.dialog, new TaggedTask(picker.viewBinder, activity.currentChat, activity.activeSession)); } break;
        }
    }
}
