/*
 * Closes the people activity whenever the callback's result is anything other than the string
 * "true", null included.
 */
package com.dw.communication;

import android.webkit.ValueCallback;

public final class ActivityFinishCallback implements ValueCallback {
	public final CompanyPeopleActivity activity;
	public ActivityFinishCallback(CompanyPeopleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceiveValue(Object v) {
		String result = (String) v;
		if ("true".equals(result)) {
			return;
		}
		activity.finish();
	}
}
