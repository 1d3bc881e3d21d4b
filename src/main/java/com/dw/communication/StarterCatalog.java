/*
 * Loads a JSON catalog of starter question-set templates and checks every field, returning an
 * empty catalog for any bad input instead of throwing. read copies a stream into memory up to
 * 1048576 bytes, decodes it as strict UTF-8 and passes the text to parse. parse checks the
 * top-level object and turns each template into a QuestionSetSnapshot through parseTemplate. Every
 * check goes through require, and its IllegalArgumentException or a JSONException from the
 * org.json getters is caught in parse or read, so one bad field rejects the whole catalog.
 */
package com.dw.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class StarterCatalog {
    /**
     * Allowed question type names; parseTemplate rejects any other type string.
     */
    public static final HashSet QUESTION_TYPES = new HashSet(Arrays.asList("shortText", "longText", "singleChoice", "multiChoice", "number", "date", "rating", "yesNo"));
    public final List templates;

    public StarterCatalog(List templates) {
        // unmodifiableList wraps the given list as a read-only view rather than copying it.
        this.templates = Collections.unmodifiableList(templates);
    }

    /**
     * Accepts any Number whose double value is finite, whole and within [minimum, maximum]. For
     * example, 3.0 with range 0..100 gives 3, while 2.5, NaN or a String fails require.
     */
    public static int toIntInRange(Object value, int minimum, int maximum) {
        require(value instanceof Number);
        double number = ((Number) value).doubleValue();
        require(Double.isFinite(number) && number == Math.floor(number) && number >= (double) minimum && number <= (double) maximum);
        return (int) number;
    }

    /**
     * Case-insensitive check that every whitespace-separated word of needle occurs as a substring
     * of hay, using Locale.ROOT. For example, needle "Sales  Form" matches hay "Quarterly sales
     * form". A null or blank needle splits to a single "" word, so it matches any hay. Needle is
     * cut to 160 chars before splitting.
     */
    public static boolean containsAllWords(String hay, String needle) {
        String n = needle == null ? "" : needle.substring(0, Math.min(160, needle.length()));
        Locale en = Locale.ROOT;
        String h = hay.toLowerCase(en);
        String needleLower = n.trim().toLowerCase(en);
        for (String word : needleLower.split("\\s+")) {
            if (!h.contains(word)) return false;
        }
        return true;
    }
    public static StarterCatalog parse(String text) {
        // The char count is a quick first bound, then the UTF-8 byte count is checked too, because
        // one char can encode to several bytes.
        if (text != null && text.length() <= 1048576 && text.getBytes(StandardCharsets.UTF_8).length <= 1048576) {
            try {
                JSONTokener tokenizer = new JSONTokener(text);
                Object root = tokenizer.nextValue();
                // The document must be a single object with nothing after it.
                require(root instanceof JSONObject && tokenizer.nextClean() == 0);
                JSONObject object = (JSONObject) root;
                // schemaVersion must be exactly the number 1.
                require(toIntInRange(object.opt("schemaVersion"), 1, 1) == 1);
                // revision must be a non-blank string of at most 64 chars, but its value is not
                // kept.
                requireText(64, object.opt("revision"), false);
                JSONArray source = object.getJSONArray("templates");
                // A catalog holds 1 to 120 templates.
                require(source.length() > 0 && source.length() <= 120);
                HashSet ids = new HashSet();
                ArrayList templates = new ArrayList();
                for (int i = 0; i < source.length(); i++) {
                    QuestionSetSnapshot template = parseTemplate(source.getJSONObject(i));
                    // A repeated id fails require and rejects the whole catalog.
                    require(ids.add(template.id));
                    templates.add(template);
                }
                return new StarterCatalog(templates);
            } catch (IllegalArgumentException | JSONException ignored) {
            }
        }
        // Null, oversized or invalid text all end here with an empty catalog.
        return empty();
    }

    public static StarterCatalog read(InputStream input) {
        try {
            // try-with-resources closes the caller's stream on every path, including the early
            // oversize return.
            try (input) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (out) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        // The size is checked before writing, so the buffer never grows past
                        // 1048576 bytes and reading stops at the first chunk that would cross it.
                        if (out.size() + read > 1048576) return empty();
                        out.write(buffer, 0, read);
                    }
                    // With REPORT, malformed or unmappable bytes throw a CharacterCodingException,
                    // which is an IOException and is caught below, instead of being replaced
                    // silently.
                    CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
                    return parse(decoder.decode(ByteBuffer.wrap(out.toByteArray())).toString());
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // Stream failures and runtime errors also yield an empty catalog.
            return empty();
        }
    }

    public static void require(boolean value) {
        if (!value) throw new IllegalArgumentException("Invalid starter catalog");
    }

    /**
     * The length is checked before trimming, so surrounding spaces count toward maximum. The
     * trimmed text is returned, and allowBlank only decides whether an empty result is accepted.
     */
    public static String requireText(int maximum, Object value, boolean allowBlank) {
        require(value instanceof String);
        String text = (String) value;
        require(text.length() <= maximum);
        text = text.trim();
        require(allowBlank || !text.isEmpty());
        return text;
    }

    /**
     * Checks one template and builds its snapshot together with a normalized question schema. Any
     * failure throws back to parse.
     */
    public static QuestionSetSnapshot parseTemplate(JSONObject object) throws JSONException {
        String id = requireText(64, object.opt("id"), false);
        String category = requireText(80, object.opt("department"), false);
        String name = requireText(120, object.opt("title"), false);
        String description = requireText(1000, object.opt("description"), true);
        String kind = requireText(8, object.opt("kind"), false);
        require("form".equals(kind) || "quiz".equals(kind));
        boolean quiz = "quiz".equals(kind);
        JSONArray rawQuestions = object.getJSONArray("questions");
        // A template holds 1 to 50 questions.
        require(rawQuestions.length() > 0 && rawQuestions.length() <= 50);
        HashSet questionIds = new HashSet();
        JSONArray questions = new JSONArray();
        // The search string starts with department, title, description and kind, and each
        // question's prompt and options are added in the loop.
        StringBuilder searchText = new StringBuilder(category).append(' ').append(name).append(' ').append(description).append(' ').append(kind);
        for (int i = 0; i < rawQuestions.length(); i++) {
            JSONObject source = rawQuestions.getJSONObject(i);
            String questionId = requireText(64, source.opt("id"), false);
            String prompt = requireText(300, source.opt("prompt"), false);
            String type = requireText(24, source.opt("type"), false);
            require(QUESTION_TYPES.contains(type) && source.opt("required") instanceof Boolean);
            JSONArray sourceOptions = source.getJSONArray("options");
            // At most 20 options, each a non-blank string of at most 160 chars.
            require(sourceOptions.length() <= 20);
            ArrayList<String> choiceOptions = new ArrayList<>();
            JSONArray options = new JSONArray();
            for (int optionIndex = 0; optionIndex < sourceOptions.length(); optionIndex++) {
                String optionText = requireText(160, sourceOptions.opt(optionIndex), false);
                choiceOptions.add(optionText);
                options.put(optionText);
            }
            boolean choice = "singleChoice".equals(type) || "multiChoice".equals(type);
            // Choice types need options with no complaints from AppPrefs.validateChoices. Every
            // other type must have an empty options array.
            if (choice) require(AppPrefs.validateChoices(choiceOptions, 20).isEmpty());
            else require(choiceOptions.isEmpty());
            // points must be a whole number from 0 to 100 even for forms, though forms store 0.
            int points = toIntInRange(source.opt("points"), 0, 100);
            Object rawAnswer = source.opt("correctAnswer");
            // A missing or JSON-null correctAnswer becomes an empty array for multiChoice and an
            // empty string for other types.
            Object answer = rawAnswer == null || rawAnswer == JSONObject.NULL ? "multiChoice".equals(type) ? new JSONArray() : "" : rawAnswer;
            if ("multiChoice".equals(type)) {
                JSONArray answers = answer instanceof JSONArray ? (JSONArray) answer : new JSONArray();
                if (answer instanceof String) {
                    // A string answer is split on commas and blanks are dropped. For example,
                    // "Red, Blue,," becomes ["Red","Blue"].
                    for (String part : requireText(1000, answer, true).split(",")) if (!part.trim().isEmpty()) answers.put(part.trim());
                } else require(answer instanceof JSONArray);
                require(answers.length() <= 20);
                JSONArray normalizedAnswers = new JSONArray();
                for (int answerIndex = 0; answerIndex < answers.length(); answerIndex++) normalizedAnswers.put(requireText(160, answers.opt(answerIndex), false));
                answer = normalizedAnswers;
            } else {
                // Numbers and booleans become strings, for example 4 becomes "4" for a rating.
                if (answer instanceof Number || answer instanceof Boolean) answer = String.valueOf(answer);
                answer = requireText(1000, answer, true);
            }
            // Only quizzes check the expected answer. Form questions keep none.
            if (quiz) {
                if (answer instanceof JSONArray) {
                    JSONArray answers = (JSONArray) answer;
                    require(answers.length() > 0);
                    HashSet seenAnswers = new HashSet();
                    for (int answerIndex = 0; answerIndex < answers.length(); answerIndex++) {
                        String value = answers.getString(answerIndex);
                        // Each expected choice must be one of the options, contain no comma, and
                        // occur only once.
                        require(choiceOptions.contains(value) && !value.contains(",") && seenAnswers.add(value));
                    }
                } else {
                    String expected = (String) answer;
                    require(!expected.isEmpty());
                    if (choice) require(choiceOptions.contains(expected));
                    // A yesNo answer is yes or no in any case, and a rating answer is a single
                    // digit from 1 to 5.
                    if ("yesNo".equals(type)) require("yes".equalsIgnoreCase(expected) || "no".equalsIgnoreCase(expected));
                    if ("rating".equals(type)) require(expected.matches("[1-5]"));
                }
            }
            // Form questions always store points 0 and an empty correctAnswer.
            JSONObject question = new JSONObject().put("id", questionId).put("prompt", prompt).put("type", type).put("required", source.getBoolean("required")).put("options", options).put("points", quiz ? points : 0).put("correctAnswer", quiz ? answer : "");
            // Question ids must be unique within one template.
            require(questionIds.add(question.getString("id")));
            questions.put(question);
            searchText.append(' ').append(question.getString("prompt"));
            for (int optionIndex = 0; optionIndex < question.getJSONArray("options").length(); optionIndex++) searchText.append(' ').append(question.getJSONArray("options").getString(optionIndex));
        }
        // The schema kind is always "form", even for quizzes, and the quiz flag carries the
        // difference. showResults and storageAuthority are fixed values.
        JSONObject schema = new JSONObject().put("kind", "form").put("quiz", quiz).put("title", name).put("description", description).put("questions", questions).put("showResults", false).put("storageAuthority", "vps");
        return new QuestionSetSnapshot(id, category, name, description, kind, schema, searchText.toString());
    }

    public static StarterCatalog empty() {
        return new StarterCatalog(java.util.Collections.emptyList());
    }
}
