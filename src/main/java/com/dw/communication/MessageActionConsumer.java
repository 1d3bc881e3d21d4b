/*
 * Three consumers in one class, chosen by the mode given to the constructor, each using the four
 * Object fields in its own way. Mode 0 takes a message id and scrolls the open chat to it. Mode 1
 * takes detected languages and offers a dialog for picking the translation target. Any other mode
 * takes a proofreading result and passes one acceptable suggestion, or an empty string, to a
 * TimeoutAwareConsumer.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.proofreading.ProofreadingResult;
import app.proofreading.ProofreadingSuggestion;

public final class MessageActionConsumer implements Consumer {
    /**
     * 0 scrolls to a message and 1 opens the translation language picker; every other value runs
     * the proofreading filter.
     */
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0: {
                MainActivity activity = (MainActivity) this.first;
                Conversation2 conversation = (Conversation2) this.second;
                LinearLayout messageList = (LinearLayout) this.third;
                ScrollView scrollView = (ScrollView) this.fourth;
                String messageId = (String) obj;
                // The scroll happens only if the same conversation and message list are still on
                // screen. A deleted or hidden message with that id is skipped, and no match does
                // nothing.
                if (activity.currentChat == conversation && activity.messageList == messageList) {
                    for (int position = 0; position < conversation.messages.size(); position++) {
                        ChatMessage message = (ChatMessage) conversation.messages.get(position);
                        if (messageId.equals(message.id) && !message.deleted && !message.hidden) {
                            activity.scrollToMessage(conversation, messageList, scrollView, position);
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.first;
                AtomicBoolean handled = (AtomicBoolean) this.second;
                Dialog dialog = (AlertDialog) this.third;
                ChatMessage message = (ChatMessage) this.fourth;
                String[] detectedLanguages = (String[]) obj;
                // handled is set before any early return, so it records that a result arrived even
                // when the activity is closing.
                handled.set(true);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // Preferred targets are the saved counterpart languages plus the session's
                // translation language.
                ArrayList preferredLanguages = new ArrayList(CommunicatorUtils.loadCounterpartLanguages(activity));
                preferredLanguages.add(activity.session.getTranslationLanguage());
                List requested = Arrays.asList(detectedLanguages);
                LinkedHashSet available = new LinkedHashSet();
                if (requested != null) {
                    for (String language : (List<String>) requested) {
                        // Detected names are canonicalized and kept only when LanguageCatalog2
                        // knows them; the set keeps first-seen order and drops repeats.
                        String canonicalLanguage = TranslationEngine.canonicalLanguage(language);
                        if (LanguageCatalog2.findByName(canonicalLanguage) != null) {
                            available.add(canonicalLanguage);
                        }
                    }
                }
                ArrayList choices = new ArrayList();
                // JsonUtils.addLanguages is called with the available set and three lists in turn:
                // the default languages, then the preferred ones, then every catalog name.
                JsonUtils.addLanguages(choices, available, Arrays.asList(JsonUtils.defaultLanguages));
                JsonUtils.addLanguages(choices, available, preferredLanguages);
                JsonUtils.addLanguages(choices, available, Arrays.asList(LanguageCatalog2.getNames()));
                // With no candidates, the user gets a dialog whose positive button, labeled
                // Language packs, goes to MainDialogClickListener mode 0.
                if (choices.isEmpty()) {
                    new AlertDialog.Builder(activity).setTitle(activity.localize("Translation models")).setMessage(activity.localize("No downloaded translation language is ready for this message.")).setNegativeButton(activity.localize("Cancel"), null).setPositiveButton(activity.localize("Language packs"), new MainDialogClickListener(activity, 0)).show();
                    return;
                }
                String[] choiceCodes = (String[]) choices.toArray(new String[0]);
                // The labels are the codes translated into the interface language;
                // DialogClickHandler4 receives choiceCodes in the same order as these labels.
                String[] choiceLabels = Localizer.translateAll(activity.session.getInterfaceLanguage(), choiceCodes);
                new AlertDialog.Builder(activity).setTitle(activity.localize("Translate to")).setItems(choiceLabels, new DialogClickHandler4(activity, message, choiceCodes, 2)).setNegativeButton(activity.localize("Cancel"), null).show();
                return;
            }
            default: {
                String source = (String) this.first;
                String language = (String) this.second;
                List protectedTerms = (List) this.third;
                TimeoutAwareConsumer stringConsumer = (TimeoutAwareConsumer) this.fourth;
                com.google.android.gms.internal.mlkit_genai_proofreading.m2_2 suggestions = ((ProofreadingResult) obj).results.listIterator(0);
                String text;
                // Take the first suggestion that keeps numbers, protected tokens and protected terms intact.
                candidates:
                while (true) {
                    if (!suggestions.hasNext()) {
                        stringConsumer.accept("");
                        return;
                    }
                    text = ((ProofreadingSuggestion) suggestions.next()).text;
                    Pattern pattern = LanguageCodes.NUMBER_PATTERN;
                    // Blank suggestions, and ones longer than twice the source length plus 80, are
                    // skipped; a 100-character source allows at most 280.
                    if (text == null || text.trim().isEmpty() || text.length() > (source.length() * 2) + 80) {
                        continue;
                    }
                    ArrayList sourceNumbers = new ArrayList();
                    Matcher sourceMatcher = pattern.matcher(source);
                    while (sourceMatcher.find()) {
                        sourceNumbers.add(sourceMatcher.group());
                    }
                    // Numbers are compared as sorted lists, so reordering is allowed but a
                    // changed, missing or extra number rejects the suggestion; for example, "3 of
                    // 12" rewritten as "12 and 3" passes.
                    Collections.sort(sourceNumbers);
                    ArrayList textNumbers = new ArrayList();
                    Matcher textMatcher = pattern.matcher(text);
                    while (textMatcher.find()) {
                        textNumbers.add(textMatcher.group());
                    }
                    Collections.sort(textNumbers);
                    if (!sourceNumbers.equals(textNumbers)
                            || !TranslationQualityChecker.protectedTokensPreserved(source, text)
                            || "en".equals(language) && !TranslationQualityChecker.describeMismatch(source, text).isEmpty()) {
                        continue;
                    }
                    if (protectedTerms == null) {
                        break;
                    }
                    for (String term : (List<String>) protectedTerms) {
                        // Terms that are null, or shorter than two characters after trimming, are
                        // not checked.
                        if (term != null && term.trim().length() >= 2) {
                            // Flag 66 is CASE_INSENSITIVE plus UNICODE_CASE. The lookarounds count
                            // the term only when it does not touch a letter, digit or underscore,
                            // so "Eagle" is not counted inside "Eagles".
                            Pattern termPattern = Pattern.compile("(?<![\\p{L}\\p{N}_])" + Pattern.quote(term.trim()) + "(?![\\p{L}\\p{N}_])", 66);
                            int sourceCount = 0;
                            Matcher sourceTermMatcher = termPattern.matcher(source);
                            while (sourceTermMatcher.find()) {
                                sourceCount++;
                            }
                            int textCount = 0;
                            Matcher textTermMatcher = termPattern.matcher(text);
                            while (textTermMatcher.find()) {
                                textCount++;
                            }
                            // Each term must occur as often in the suggestion as in the source, or
                            // the next suggestion is tried. With no protected terms, the first
                            // suggestion that passes the earlier checks is used.
                            if (sourceCount != textCount) {
                                continue candidates;
                            }
                        }
                    }
                    break;
                }
                // A suggestion identical to the source counts as no change and yields an empty
                // string, the same as having no acceptable suggestion.
                stringConsumer.accept(!source.equals(text) ? text : "");
                return;
            }
        }
    }

    public MessageActionConsumer(Object first, Object second, Object third, Object fourth, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
