/*
 * Translates a narrow kind of Chinese plating instruction into English using fixed patterns rather
 * than a general translator. translateInstructions first handles an optional greeting line, then
 * one Hull cell test phrase, then every "set current, time in minutes" instruction, building
 * English lines in that order. It returns "" whenever the language pair is wrong, the input is
 * blank, no instruction is found, a plating type is unknown, or any text other than punctuation
 * and whitespace is left over.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PlatingInstructionParser {
    /**
     * Group 1 is the plating type phrase before the setting keyword, group 2 the current such as
     * "2.5 a", and group 3 the number of minutes.
     */
    public static final Pattern currentSettingPattern =
            Pattern.compile("([^，,；;。\\r\\n]+?)设置电流\\s*(\\d+(?:[.]\\d+)?\\s*[aA])\\s*[，,]\\s*时间为\\s*(\\d+(?:[.]\\d+)?)\\s*分钟");
    /**
     * Matches only at the start of the text: "hi" or "hello" in any case, a name of letters,
     * spaces, dots, apostrophes or hyphens, an optional comma, then a line end or the end of the
     * input.
     */
    public static final Pattern greetingPattern =
            Pattern.compile("(?i)^\\s*(hi|hello)\\s+([\\p{L} .'-]+?)\\s*[，,]?\\s*(?:\\r?\\n|$)");
    public static final Pattern hullCellTestPattern = Pattern.compile("打哈氏片");
    /**
     * Used with matches(), so the whole leftover must consist only of these characters, or be
     * empty.
     */
    public static final Pattern trailingPunctuationPattern =
            Pattern.compile("[\\s，,；;。.!！？]*");

    public static String translateInstructions(String input, String languageFrom, String languageTo) {
        // Only Chinese to English is supported, in any letter case; every other pair returns "".
        if (!"Chinese".equalsIgnoreCase(languageFrom) || !"English".equalsIgnoreCase(languageTo)) {
            return "";
        }
        String remaining = input.trim();
        if (remaining.isEmpty()) {
            return "";
        }
        StringBuilder translated = new StringBuilder();
        Matcher greeting = greetingPattern.matcher(remaining);
        if (greeting.find()) {
            String salutation = greeting.group(1);
            // Normalises the salutation case, so "HELLO" becomes "Hello".
            translated.append(salutation == null || salutation.isEmpty()
                            ? ""
                            : Character.toUpperCase(salutation.charAt(0))
                                    + salutation.substring(1).toLowerCase(Locale.US))
                    .append(' ');
            // Only a letter after whitespace starts a word, so "mary-jane o'neil" becomes
            // "Mary-jane O'neil".
            String recipientName = greeting.group(2).trim();
            StringBuilder titleCaseName = new StringBuilder(recipientName.length());
            boolean startWord = true;
            for (int i = 0; i < recipientName.length(); i++) {
                char character = recipientName.charAt(i);
                if (startWord && Character.isLetter(character)) {
                    titleCaseName.append(Character.toUpperCase(character));
                    startWord = false;
                } else {
                    titleCaseName.append(character);
                }
                if (Character.isWhitespace(character)) {
                    startWord = true;
                }
            }
            translated.append(titleCaseName).append(",\n");
            // Parsing continues after the greeting, including its line break.
            remaining = remaining.substring(greeting.end());
        }
        Matcher hullTest = hullCellTestPattern.matcher(remaining);
        if (hullTest.find()) {
            translated.append("Run the Hull cell test.\n");
            // Only the first occurrence is removed; a second one stays and later causes the
            // leftover check to fail.
            remaining = hullTest.replaceFirst("");
        }

        Matcher instruction = currentSettingPattern.matcher(remaining);
        List<int[]> matchedRanges = new ArrayList<>();
        int instructionCount = 0;
        while (instruction.find()) {
            // Several types joined by the connector characters are split, so two known types
            // become "thickening plating and reinforcement plating".
            String[] rawTypes = instruction.group(1).trim().split("\\s*(?:及|和|与)\\s*");
            List<String> plates = new ArrayList<>();
            for (String rawType : rawTypes) {
                String plate;
                switch (rawType.trim()) {
                    case "上砂":
                        plate = "diamond loading";
                        break;
                    case "加厚":
                        plate = "thickening plating";
                        break;
                    case "加固":
                        plate = "reinforcement plating";
                        break;
                    case "预镀":
                        plate = "pre-plating";
                        break;
                    default:
                        plate = "";
                        break;
                }
                // Any unrecognised type aborts the whole translation, not just this instruction.
                if (plate.isEmpty()) {
                    return "";
                }
                plates.add(plate);
            }
            String platingTypes = plates.size() == 1 ? plates.get(0) : String.join(" and ", plates);
            if (platingTypes.isEmpty()) {
                return "";
            }

            // Whitespace is removed and the unit uppercased, so "2 a" becomes "2A". The output
            // reads "For pre-plating, set the current to 2A for 1 minute." Only the exact text "1"
            // takes the singular.
            String current = instruction.group(2).replaceAll("\\s+", "").toUpperCase(Locale.US);
            String minutes = instruction.group(3);
            translated.append("For ")
                    .append(platingTypes)
                    .append(", set the current to ")
                    .append(current)
                    .append(" for ")
                    .append(minutes)
                    .append(' ')
                    .append("1".equals(minutes) ? "minute" : "minutes")
                    .append(".\n");
            // The offsets refer to remaining as it is after the greeting and test phrase are
            // removed, the same string used to rebuild the leftover below.
            matchedRanges.add(new int[]{instruction.start(), instruction.end()});
            instructionCount++;
        }
        if (instructionCount == 0) {
            return "";
        }

        // Copies every stretch of remaining between matched instructions, keeping only the text
        // that no pattern consumed.
        StringBuilder withoutInstructions = new StringBuilder();
        int nextStart = 0;
        for (int[] range : matchedRanges) {
            withoutInstructions.append(remaining, nextStart, range[0]);
            nextStart = range[1];
        }
        withoutInstructions.append(remaining, nextStart, remaining.length());
        if (!trailingPunctuationPattern.matcher(withoutInstructions).matches()) {
            // 除了标点和空白之外还剩下未识别的文本时，不返回翻译。
            return "";
        }
        return translated.toString().trim();
    }
}
