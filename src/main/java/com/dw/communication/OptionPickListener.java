/*
 * Handles a pick from an option list: it closes the dialog and, unless the choice equals the
 * current value, submits it as a "respond" revision with the stored payload.
 */
package com.dw.communication;

import android.content.DialogInterface;

import org.json.JSONObject;

public final class OptionPickListener implements DialogInterface.OnClickListener
{
	public final ActionRequestDialog owner;
	public final String[] options;
	public final String currentValue;
	public final JSONObject payload;

	public OptionPickListener(ActionRequestDialog owner, String[] options, String currentValue, JSONObject payload)
	{
		this.owner = owner;
		this.options = options;
		this.currentValue = currentValue;
		this.payload = payload;
	}

	@Override public final void onClick(DialogInterface dialog, int which)
	{
		ActionRequestDialog owner = this.owner;
		// Dismissal comes before the comparison, so picking the current value still closes the
		// dialog.
		dialog.dismiss();
		String[] options = this.options;
		// Picking the value that is already set sends nothing.
		if (options[which].equals(this.currentValue))
		{
			return;
		}
		owner.submitRevision("respond", options[which], this.payload);
	}
}
