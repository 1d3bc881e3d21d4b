/*
 * Wires a dialog's buttons when it is shown, choosing between two setups. With an item range, a
 * QuizStepUpdater and a MainActivityTask are built over the dialog's views and the item list, the
 * neutral and positive buttons get listeners that share that updater, and the updater runs once
 * right away. Without a range, only the positive button is replaced, and only when the flag is
 * false.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import chat.ChatKey;

public final class ProgressDialogShowListener implements DialogInterface.OnShowListener {

    public final MainActivity activity;
    public final ItemRange itemRange;
    public final AlertDialog dialog;
    public final ChatKey chatKey;
    public final LinearLayout container;
    public final TextView statusText;
    public final ProgressBar progressBar;
    public final ArrayList items;
    public final LinearLayout listContainer;
    public final String title;
    public final ScrollView scrollView;
    public final String message;
    /**
     * Read only when itemRange is null; true leaves the positive button's default handling in
     * place.
     */
    public final boolean flag;

    public ProgressDialogShowListener(MainActivity mainActivity, ItemRange itemRange, AlertDialog alertDialog, ChatKey chatKey, LinearLayout linearLayout, TextView textView, ProgressBar progressBar, ArrayList arrayList, LinearLayout linearLayout2, String str, ScrollView scrollView, String str2, boolean flag) {
        this.activity = mainActivity;
        this.itemRange = itemRange;
        this.dialog = alertDialog;
        this.chatKey = chatKey;
        this.container = linearLayout;
        this.statusText = textView;
        this.progressBar = progressBar;
        this.items = arrayList;
        this.listContainer = linearLayout2;
        this.title = str;
        this.scrollView = scrollView;
        this.message = str2;
        this.flag = flag;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        ItemRange itemRange = this.itemRange;
        AlertDialog alertDialog = this.dialog;
        ChatKey chatKey = this.chatKey;
        LinearLayout linearLayout = this.container;
        TextView textView = this.statusText;
        ProgressBar progressBar = this.progressBar;
        ArrayList arrayList = this.items;
        LinearLayout linearLayout2 = this.listContainer;
        String str = this.title;
        ScrollView scrollView = this.scrollView;
        String str2 = this.message;
        boolean flag = this.flag;
        // The same list, positive button and stepUpdater instances are passed to every listener
        // built here, so all of them act on the same objects.
        if (itemRange != null) {
            Button button = alertDialog.getButton(-1);
            // -3 is the neutral button; like the positive one it exists only after the dialog is
            // shown.
            Button button2 = alertDialog.getButton(-3);
            QuizStepUpdater stepUpdater = new QuizStepUpdater(mainActivity, chatKey, linearLayout, textView, itemRange, progressBar, arrayList, linearLayout2, button, str, button2, scrollView, alertDialog);
            MainActivityTask task = new MainActivityTask(mainActivity, linearLayout2, arrayList, chatKey, button, itemRange, stepUpdater);
            button2.setOnClickListener(new ClickListener(mainActivity, chatKey, button, itemRange, stepUpdater));
            button.setOnClickListener(new ActionClickListener(mainActivity, chatKey, button, itemRange, arrayList, stepUpdater, str2, alertDialog, str, task, 1));
            // The updater runs once here, before either button is clicked, and both button
            // listeners reuse it later.
            stepUpdater.run();
            return;
        }

        // When itemRange is null and flag is true, no listener is changed.
        if (!flag) {
            alertDialog.getButton(-1).setOnClickListener(new ActionClickListener6(mainActivity, str2, arrayList, alertDialog, str, chatKey));
        }
    }
}
