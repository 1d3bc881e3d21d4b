/*
 * Builds the account store and backend API for a mini-app activity, and checks language codes read
 * from JSON request bodies against a fixed set.
 */
package com.dw.communication;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONObject;

import app.remote.BackendClient;

public final class LanguageManager
{
	public static final HashSet SUPPORTED_LANGUAGES = new HashSet(Arrays.asList("zh", "ko", "hi", "gu", "ta", "ml"));

	public final AccountStore settings;
	public final BackendApi translator;

	public LanguageManager(MiniAppActivity owner)
	{
		this.settings = new AccountStore(owner);
		this.translator = new BackendApi(new BackendClient(owner, 6));
	}

	public static String parseLanguage(JSONObject body)
	{
		// The value is trimmed and lower-cased in the root locale, so " ZH " is accepted as "zh";
		// a missing key fails the check.
		String language = body.optString("language", "").trim().toLowerCase(Locale.ROOT);
		if (!SUPPORTED_LANGUAGES.contains(language))
		{
			throw new IllegalArgumentException("Choose an available language.");
		}
		return language;
	}

}
