package com.google.android.gms.internal.mlkit_genai_proofreading;

/** The language of a proofreading request, as logged. */
public enum fh {
    SAPI_LANGUAGE_UNKNOWN,
    SAPI_LANGUAGE_ENGLISH,
    SAPI_LANGUAGE_JAPANESE,
    SAPI_LANGUAGE_KOREAN,
    SAPI_LANGUAGE_GERMAN,
    SAPI_LANGUAGE_FRENCH,
    SAPI_LANGUAGE_ITALIAN,
    SAPI_LANGUAGE_SPANISH,
    SAPI_LANGUAGE_CHINESE,
    SAPI_LANGUAGE_PORTUGUESE
}
