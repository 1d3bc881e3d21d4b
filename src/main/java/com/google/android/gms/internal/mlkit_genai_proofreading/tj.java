package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.content.res.Configuration;

import locales.LocaleListWrapper;

/** The locales of a configuration. */
public abstract class tj {
    public static LocaleListWrapper a(Configuration configuration) {
        return new LocaleListWrapper(configuration.getLocales());
    }
}
