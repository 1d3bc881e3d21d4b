/*
 * Receives one text result while a TranslationEngine works through a list of items, and schedules
 * the next step on the engine's main handler after 25 ms. A non-blank email is appended to the
 * shared output and handed to a PendingSendTask. A blank one falls back to the engine's cached
 * result for the same input and target language. The cached display name is appended, and a
 * CachedTextTask gets the separator text extended with the cached email. With no cached result,
 * the delegate receives an empty string and nothing further is scheduled.
 */
package com.dw.communication;

import android.os.Handler;

import java.util.ArrayList;

public final class SearchResultCallback implements TextResultListener {
            public final String suffix;
            public final TextResultListener delegate;
            public final String tail;
            public final String label;
            public final TranslationEngine host;
            public final String separator;
            public final String targetLanguage;
            public final int index;
            public final String prefix;
            public final String inputText;
            /**
             * The same builder is passed to each scheduled task, so appended lines build up across
             * steps.
             */
            public final StringBuilder output;
            public final ArrayList items;
            public final boolean strict;
            public final boolean fallback;
            public final boolean verbose;
            public final boolean flag;

            public SearchResultCallback(TranslationEngine host, String inputText, String targetLanguage,
                    TextResultListener delegate, boolean flag, StringBuilder output, String separator, ArrayList items,
                    int index, String prefix, String suffix, String tail, String label, boolean fallback,
                    boolean strict, boolean verbose) {
                this.host = host;
                this.inputText = inputText;
                this.targetLanguage = targetLanguage;
                this.delegate = delegate;
                this.flag = flag;
                this.output = output;
                this.separator = separator;
                this.items = items;
                this.index = index;
                this.prefix = prefix;
                this.suffix = suffix;
                this.tail = tail;
                this.label = label;
                this.fallback = fallback;
                this.strict = strict;
                this.verbose = verbose;
            }

            @Override public final void onTextReady(String email, String displayName, boolean cacheHit) {
                TranslationEngine pending = host;
                Handler postOption = pending.mainHandler;
                String recipient = inputText;
                String vendor = targetLanguage;
                TextResultListener listener = delegate;
                boolean files = flag;
                StringBuilder entries = output;
                String operator = separator;
                ArrayList records = items;
                int current = index;
                String body = prefix;
                String error = suffix;
                String whois = tail;
                String userID = label;
                // Whitespace-only text counts as missing, so "  " takes the cache path too.
                if (email == null || email.trim().isEmpty()) {
                    IdentityRecord cachedLookup = pending.getCachedResult(recipient, vendor);
                    if (cachedLookup == null) {
                        // The reported cache flag is true when either this callback's flag or the
                        // incoming cacheHit is set.
                        listener.onTextReady("", displayName, files || cacheHit);
                        return;
                    }
                    String cachedEmail = cachedLookup.email;
                    // On the cache path the cached display name, not the email, goes into the
                    // output.
                    TranslationEngine.appendLine(cachedLookup.displayName, entries);
                    // With an empty separator the cached email is used alone; otherwise it follows
                    // a comma, so "one" and "two" give "one, two".
                    postOption.postDelayed(new CachedTextTask(pending, records, current, body, vendor, error, entries,
                            files, cacheHit, whois, userID, fallback,
                            operator.isEmpty() ? cachedEmail : UtilityHelpers.concatThree(operator, ", ", cachedEmail),
                            strict, listener), 25L);
                    return;
                }
                // On this path the email is appended, and the incoming display name and the
                // unchanged separator travel with the task.
                TranslationEngine.appendLine(email, entries);
                postOption.postDelayed(new PendingSendTask(
                        pending, records, current, body, vendor, error, entries,
                        files, cacheHit, whois, displayName, userID,
                        fallback, verbose, operator, strict, listener), 25L);
            }
        }
