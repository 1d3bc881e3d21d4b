/*
 * Wires the positive button of a shown AlertDialog to an ActionClickListener7 built from the
 * captured activity, items, selection state, client, message and session.
 */
package com.dw.communication;

import app.remote.BackendClient;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

import chat.ChatKey;

public final
class DialogShowListener3 implements DialogInterface.OnShowListener
{
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final ChatKey items;
    /**
     * checked and selected are passed through to the button's listener. It sees the same array and
     * list objects as the code that built the dialog, so selections made in the dialog reach it.
     */
    public final boolean[] checked;
    public final ArrayList selected;
    public final BackendClient formCache;
    public final ChatMessage message;
    public final Session thread;

    public DialogShowListener3(MainActivity a, AlertDialog b, ChatKey c, boolean[] d, ArrayList e, BackendClient f, ChatMessage g, Session h)
    {
        this.activity = a;
        this.dialog = b;
        this.items = c;
        this.checked = d;
        this.selected = e;
        this.formCache = f;
        this.message = g;
        this.thread = h;
    }

    public final void onShow(DialogInterface iface)
    {
        MainActivity c = activity;
        AlertDialog dialog = this.dialog;
        ChatKey items = this.items;
        boolean[] checked = this.checked;
        ArrayList selected = this.selected;
        BackendClient cacheStore = this.formCache;
        ChatMessage message = this.message;
        Session thread = this.thread;
        boolean runtimeFlag = MainActivity.previewsPaused;
        // getButton(-1) is the positive button, which exists only once the dialog is shown; that
        // is why this runs in onShow. Setting the view's own click listener replaces the dialog's
        // handler, so the dialog no longer dismisses itself on that press and the new listener
        // decides when to close it.
        dialog.getButton(-1).setOnClickListener(new ActionClickListener7(c, items, checked, selected, dialog, cacheStore, message, thread, 8));
    }
}
