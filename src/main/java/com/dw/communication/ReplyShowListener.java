/*
 * Wires the positive button of an AlertDialog once the dialog is shown, replacing its click
 * handling with an ActionClickListener6 built from the stored objects. The mode selects which
 * objects are expected and how that listener is built: 0 and 1 pass them through with listener
 * modes 7 and 8, and any other value uses the listener's constructor that takes no mode.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

public final class ReplyShowListener implements DialogInterface.OnShowListener {
	public final int mode;
	/**
	 * These Object fields change meaning with the mode, and each branch of onShow casts them back,
	 * so a constructor must be given the types its mode's branch expects or onShow throws
	 * ClassCastException.
	 */
	public final Object extra;
	public final Object extra2;
	public final MainActivity activity;
	public final AlertDialog dialog;
	public final Object editField;
	public final Object payload;

	/**
	 * Fixes mode 2, so onShow takes the default branch.
	 */
	public ReplyShowListener(AlertDialog dialog, EditText editField, EditText extra2, TextPair extra, MainActivity activity, String payload) {
		this.mode = 2;
		this.activity = activity;
		this.dialog = dialog;
		this.payload = payload;
		this.editField = editField;
		this.extra = extra;
		this.extra2 = extra2;
	}

	public ReplyShowListener(MainActivity activity, AlertDialog dialog, Object editField, Object payload, Object extra, Object extra2, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.dialog = dialog;
		this.editField = editField;
		this.payload = payload;
		this.extra = extra;
		this.extra2 = extra2;
	}

	public final void onShow(DialogInterface dialogInterface) {
		switch (this.mode) {
			case 0:
				MainActivity activity = this.activity;
				AlertDialog dialog = this.dialog;
				EditText editField = (EditText) this.editField;
				ChoiceListLayout payload = (ChoiceListLayout) this.payload;
				ContactListUpdater extra = (ContactListUpdater) this.extra;
				FormState extra2 = (FormState) this.extra2;
				boolean enabledPause = MainActivity.previewsPaused;
				// -1 is DialogInterface.BUTTON_POSITIVE; getButton returns the button only after
				// the dialog is shown, which is why this runs in onShow, and setting the listener
				// directly replaces the default handler that dismisses the dialog.
				Button button = dialog.getButton(-1);
				ActionClickListener6 listener = new ActionClickListener6(activity, editField, payload, extra, extra2, dialog, 7);
				button.setOnClickListener(listener);
				break;
			case 1:
				activity = this.activity;
				dialog = this.dialog;
				boolean[] flags = (boolean[]) this.editField;
				String key = (String) this.payload;
				String title = (String) this.extra;
				String subtitle = (String) this.extra2;
				enabledPause = MainActivity.previewsPaused;
				button = dialog.getButton(-1);
				listener = new ActionClickListener6(activity, flags, key, title, subtitle, dialog, 8);
				button.setOnClickListener(listener);
				break;
			default:
				activity = this.activity;
				dialog = this.dialog;
				title = (String) this.payload;
				EditText edit2 = (EditText) this.editField;
				TextPair option = (TextPair) this.extra;
				EditText edit = (EditText) this.extra2;
				enabledPause = MainActivity.previewsPaused;
				button = dialog.getButton(-1);
				listener = new ActionClickListener6(dialog, edit2, edit, option, activity, title);
				button.setOnClickListener(listener);
		}
	}
}
