/*
 * Takes a grammar suggestion for a ChatPanel, shows it in the preview and underlines the words of
 * the panel's base text that the suggestion changes. It splits both texts into tokens and builds a
 * longest-common-subsequence table over them. It then walks the table to mark base tokens that
 * fall outside the common subsequence, and puts a wavy underline span over each marked token's
 * character range.
 */
package com.dw.communication;

import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GrammarSuggestionConsumer implements Consumer {
    public final ChatPanel owner;
    public final int requestVersion;

    public GrammarSuggestionConsumer(ChatPanel chatPanel, int n) {
        this.owner = chatPanel;
        this.requestVersion = n;
    }

    @Override
    public void accept(Object object) {
        String suggestion = (String) object;
        ChatPanel panel;

        panel = this.owner;
        EditText editText = panel.input;
        TextView textView = panel.preview;

        // A result from an older request is dropped once the panel's generation no longer matches
        // the version this consumer was created with.
        if (this.requestVersion != panel.generation)
            return;

        if (!panel.isCorrectionCurrent()) {
            panel.close();
            return;
        }

        // An empty suggestion ends the flow with finish(false) and shows nothing.
        if (suggestion.isEmpty()) {
            panel.finish(false);
            return;
        }

        panel.draftText = suggestion;

        textView.setText(suggestion);

        String text = panel.baseText;

        // Words (with inner apostrophes or hyphens) and single non-space symbols
        Pattern pattern = Pattern.compile("[\\p{L}\\p{N}]+(?:['\\u2019-][\\p{L}\\p{N}]+)*|\\S");
        Matcher tokenizer = pattern.matcher(text);
        Matcher suggestionMatcher = pattern.matcher(suggestion);
        ArrayList<String> baseWords = new ArrayList<String>();
        ArrayList<int[]> baseRanges = new ArrayList<int[]>();
        ArrayList<String> words = new ArrayList<String>();
        ArrayList<int[]> changedRanges = new ArrayList<int[]>();

        while (tokenizer.find()) {
            baseWords.add(tokenizer.group());
            baseRanges.add(new int[]{tokenizer.start(), tokenizer.end()});
        }

        while (suggestionMatcher.find()) {
            words.add(suggestionMatcher.group());
        }

        // These limits keep the table at most 701 by 1401 ints. Past them nothing is underlined,
        // though the suggestion text is still shown.
        if (baseWords.size() <= 700 && words.size() <= 1400) {
            int lcsSize1 = baseWords.size() + 1;
            int lcsSize2 = words.size() + 1;
            int[][] lcs = new int[lcsSize1][lcsSize2];
            // lcs[i1][i2] is the common-subsequence length of the base tokens from i1 onward and
            // the suggestion tokens from i2 onward. It is filled from the end so both neighbours
            // already exist.
            for (int i1 = baseWords.size() - 1; i1 >= 0; --i1) {
                for (int i2 = words.size() - 1; i2 >= 0; --i2) {
                    int lcsValue = baseWords.get(i1).equals(words.get(i2)) ? lcs[i1 + 1][i2 + 1] + 1 : Math.max(lcs[i1 + 1][i2], lcs[i1][i2 + 1]);
                    lcs[i1][i2] = lcsValue;
                }
            }

            // Mark base words that are not part of the common subsequence
            boolean[] isChanged = new boolean[baseWords.size()];
            int i1 = 0;
            int i2 = 0;

            while (i1 < baseWords.size() || i2 < words.size()) {
                if (i1 < baseWords.size() && i2 < words.size() && baseWords.get(i1).equals(words.get(i2))) {
                    i1++;
                    i2++;
                    continue;
                }

                if (i1 < baseWords.size() && (i2 == words.size() || lcs[i1 + 1][i2] >= lcs[i1][i2 + 1])) {
                    isChanged[i1++] = true;
                    continue;
                } else if (!baseWords.isEmpty()) {
                    isChanged[Math.min(i1, baseWords.size() - 1)] = true;
                }

                i2++;
            }

            for (int j = 0; j < isChanged.length; ++j) {
                if (isChanged[j]) changedRanges.add(baseRanges.get(j));
            }

        }

        // Ranges are offsets into baseText and are applied to the input field's text.
        for (int[] range : changedRanges) {
            editText.getText().setSpan(
                    new WavyUnderlineSpan(panel.getResources().getDisplayMetrics().density),
                    range[0], range[1], 33);
        }

        editText.invalidate();
        panel.acceptButton.setEnabled(true);
        textView.announceForAccessibility("Grammar suggestion. Correct and send, or send original.");

        // The language detector is closed and cleared after the suggestion is shown.
        LanguageDetector detector = panel.session;
        if (detector != null) detector.close();
        panel.session = null;
    }
}
