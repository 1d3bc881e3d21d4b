/*
 * Closes the workspace activity whenever a WebView value callback delivers anything other than the
 * exact string "true".
 */
package com.dw.communication;

import android.app.Activity;
import android.webkit.ValueCallback;

public final class CloseUnlessTrueCallback implements ValueCallback
{
	public final CompanyWorkspaceActivity activity;

	public CloseUnlessTrueCallback(CompanyWorkspaceActivity activity)
	{
		this.activity = activity;
	}

	@Override public final void onReceiveValue(Object value)
	{
		String result = (String) value;
		Activity activity = this.activity;
		// The match is exact and case-sensitive, so null, "false" or "TRUE" all finish the
		// activity.
		if (!"true".equals(result))
		{
			activity.finish();
		}
	}
}
