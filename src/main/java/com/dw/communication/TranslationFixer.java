/*
 * Repairs machine translations of plant and plating texts, using the source text as a guide. For
 * Chinese to English, translateTerms trims the translation, replaces domain terms whose Chinese
 * wording appears in the source, and then normalises batch, spool, HCS, PSM, maintenance-cycle and
 * daily-frequency phrasing in a fixed order. For English to Chinese it only fixes one wire-speed
 * word. hasUntranslatedTerm checks, through TermGlossary and the wordReplacements table, that
 * terms found in the source also appear in the translation. All patterns are static and compiled
 * once.
 */
package com.dw.communication;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public abstract class TranslationFixer {

    /**
     * Each rule applies only when its pattern matches the original; the first match of its appId
     * pattern in the translation then becomes its label. Rules run in list order on the output of
     * earlier ones, so the filter-pressure rule rewrites its phrase before the filter and bath
     * rules could take part of it.
     */
    public static final List<RegexRule> rules = List.of(
            new RegexRule(
                    "HCS线的镀液保养(?:（PSM）|\\(PSM\\))?",
                    "The HCS line plating solution maintenance (PSM)",
                    "(?i)(?:the\\s+)?(?:plating|plating maintenance)(?:\\s+of)?\\s+(?:the\\s+)?HCS\\s+line\\s*\\(PSM\\)"
            ),
            new RegexRule(
                    "碳钢线[^。！？\\r\\n]{0,40}线速度[^。！？\\r\\n]{0,24}(?:比较高|较高)[^。！？\\r\\n]{0,24}30\\s*m/min",
                    "The carbon steel wire has a relatively high line speed, normally 30m/min",
                    "(?i)(?:\\b(?:the\\s+)?carbon[ -]?steel\\s+(?:lines?|wire)[^\\r\\n]*?30\\s*m/min|\\bcarbon[ -]?steel\\s+lines?[^,.]*(?:high\\s+speeds?\\s+of\\s+the\\s+line|line\\s+speed[^,.]*high)[^,.]*)"
            ),
            new RegexRule(
                    "上砂(?:工序|阶段|环节)?(?:是)?没有过滤器",
                    "The diamond-loading stage has no filter",
                    "(?i)(?:\\b(?:there(?:'s| is) no|no)\\s+filter\\s+(?:on top of|above|for)\\s+(?:the\\s+)?(?:sand|diamond[ -]loading)\\b|\\b(?:diamond[ -]loading|top\\s+sand)\\s+(?:is|has)\\s+no\\s+filter\\b)"
            ),
            new RegexRule(
                    "上液泵",
                    "solution feed pump",
                    "(?i)\\b(?:upper|top|upstream)\\s+(?:liquid|solution)\\s+pump\\b"
            ),
            new RegexRule(
                    "上砂槽过滤器压力",
                    "diamond-loading bath filter pressure",
                    "(?i)\\b(?:top sand tank|sand loading tank|scratch(?: tank)?|sandbox)(?:\\s+filter)?\\s+pressure\\b"
            ),
            new RegexRule(
                    "上砂槽过滤器",
                    "diamond-loading bath filter",
                    "(?i)\\b(?:top sand tank|sand loading tank|scratch(?: tank)?|sandbox)\\s+filter\\b"
            ),
            new RegexRule(
                    "碳钢线",
                    "carbon steel wire",
                    "(?i)\\b(?:thong|carbon[ -]?steel|steel)\\s+line\\b"
            ),
            new RegexRule(
                    "钨丝线",
                    "tungsten wire",
                    "(?i)\\btungsten\\s+line\\b"
            ),
            new RegexRule(
                    "钨丝",
                    "tungsten wire",
                    "(?i)\\btungsten\\b(?!\\s+wire)"
            ),
            new RegexRule(
                    "上砂槽",
                    "diamond-loading bath",
                    "(?i)\\b(?:top sand tank|sandbox|scratch tank)\\b"
            ),
            new RegexRule(
                    "酸洗和碱洗",
                    "acid pickling and alkaline cleaning",
                    "(?i)\\bacid\\s+and\\s+alkaline\\s+washing\\b"
            ),
            new RegexRule(
                    "酸洗及碱洗",
                    "acid pickling and alkaline cleaning",
                    "(?i)\\bacid\\s+and\\s+(?:alkali|alkaline)\\s+wash(?:ing)?\\b"
            ),
            new RegexRule(
                    "氯化镍",
                    "nickel chloride",
                    "(?i)\\b(?:chlorinated nickel|nickel chlor(?:ide)?)\\b"
            ),
            new RegexRule(
                    "镍离子",
                    "nickel ion",
                    "(?i)\\bnickel ions?\\b"
            ),
            new RegexRule(
                    "硼酸",
                    "boric acid",
                    "(?i)\\b(?:boron acid|borate|boric acid)\\b"
            ),
            new RegexRule(
                    "酸洗",
                    "acid pickling",
                    "(?i)\\bacid (?:wash(?:ing)?|pickling)\\b"
            ),
            new RegexRule(
                    "碱洗",
                    "alkaline cleaning",
                    "(?i)\\b(?:alkali|alkaline) (?:wash(?:ing)?|cleaning)\\b"
            )
    );
    /**
     * Patterns ending in Zh, and hcsProductionKmPattern, are only run on the original text; the
     * others are run on the translation.
     */
    public static final Pattern dailyCycleZh = Pattern.compile("每天[^。！？]*一次");
    public static final Pattern everyDayPattern = Pattern.compile("(?i)\\bevery day\\b");
    public static final Pattern onceOnlyPattern = Pattern.compile("(?i)\\b(?:once|one time|1 time)\\b");
    public static final Pattern maintenanceCyclePattern = Pattern.compile(
            "(?i)(?:the\\s+)?maintenance\\s+cycles?[^.!?]*(?:[.!?]|$)"
    );
    public static final Pattern totalLengthDiffersPattern = Pattern.compile(
            "(?i)although\\s+[^.!?]*(?:total\\s+(?:production\\s+)?length|production\\s+of\\s+tungsten\\s+wire)[^.!?]*(?:var(?:y|ies)|differ(?:s)?)\\s+(?:considerably|greatly|significantly)[.!?]?"
    );
    public static final Pattern cycleSimilarZh = Pattern.compile("(?:保养|维护)周期[^。！？\\r\\n]{0,12}(?:相差不大|差别不大|相近|接近)");
    public static final Pattern batchZh = Pattern.compile("批次");
    public static final Pattern spoolZh = Pattern.compile("线轴");
    /**
     * Lists misrendered forms of the batch word that are rewritten to batches.
     */
    public static final Pattern batchWordPattern = Pattern.compile(
            "(?i)\\b(?:bathams?|batapa|batapas|batams?|tampas?)\\b");
    public static final Pattern oncePerBatchesPattern = Pattern.compile(
            "(?i)\\bonce\\s+per\\s+(?:produce|production(?:\\s+of)?)\\s+(\\d+)\\s+batches\\b");
    public static final Pattern batchesProducedPattern = Pattern.compile(
            "(?i)\\b(if\\s+)?(\\d+)\\s+batches\\s+is\\s+produced\\b");
    public static final Pattern singleAxisPattern = Pattern.compile("(?i)\\bsingle\\s+axis\\b");
    public static final Pattern axisCountPattern = Pattern.compile(
            "(?i)\\b(?:a\\s+(?:common|total)\\s+)?(\\d+)\\s+(?:axis|axes|tabs?)\\b");
    public static final Pattern hsLinePattern = Pattern.compile(
            "(?i)\\b(?:HS|HCS)[ -]?(?:lines?|wires?|core\\s+(?:lines?|wires?))\\b");
    public static final Pattern pimPattern = Pattern.compile("(?i)\\bPIM\\b");
    public static final Pattern kmMpmPattern = Pattern.compile("(?i)\\b(km)\\s+(?:mp|mpm)\\b");
    public static final Pattern withFollowingPattern = Pattern.compile(
            "(?i)\\bwith\\s+(\\d+)\\s+of\\s+the\\s+following\\b");
    /**
     * Group 1 holds the kilometre figure as written, which may contain spaces and commas, such as
     * 1, 200.
     */
    public static final Pattern hcsProductionKmPattern = Pattern.compile(
            "HCS线[^。！？\\r\\n]{0,28}每生产\\s*([\\d, ]+)\\s*km[^。！？\\r\\n]{0,28}PSM",
            Pattern.CASE_INSENSITIVE
    );
    public static final Pattern thisMeansPattern = Pattern.compile(
            "(?i)(?:this\\s+means\\s+that|that\\s+is\\s+to\\s+say)[^.!?\\r\\n]*HCS[^.!?\\r\\n]*(?:mpm|\\[[\\d, ]+\\s*km\\])[^.!?\\r\\n]*[.!?]?"
    );

    /**
     * Used only by hasUntranslatedTerm. For a matching target language, a rule fails the check
     * when its include pattern is found in the original but its exclude pattern is absent from the
     * translation.
     */
    public static final List<PatternRule> wordReplacements = List.of(
            new PatternRule(
                    "Chinese",
                    "(?i)\\btungsten(?:\\s+wire)?\\b",
                    "钨"
            ),
            new PatternRule(
                    "Chinese",
                    "(?i)\\bwire\\s+speed\\b",
                    "(?:线速|速度)"
            ),
            new PatternRule("English", "碳钢", "(?i)\\bcarbon[ -]?steel\\b"),
            new PatternRule("English", "钨丝", "(?i)\\btungsten\\s+wires?\\b"),
            new PatternRule("English", "氯化镍", "(?i)\\bnickel\\s+chloride\\b"),
            new PatternRule("English", "上砂", "(?i)\\bdiamond[ -]loading\\b"),
            new PatternRule("English", "预镀", "(?i)\\bpre[ -]?plating\\b"),
            new PatternRule("English", "镀液", "(?i)\\bplating\\s+solution\\b"),
            new PatternRule("English", "工字轮", "(?i)\\bbobbin\\b"),
            new PatternRule("English", "排线间距", "(?i)\\btraverse\\s+pitch\\b"),
            new PatternRule("English", "哈氏片", "(?i)\\bhull\\s+cell\\b")
    );

    public static String translateTerms(String original, String translated, String sourceLang, String targetLang) {
        // A null or blank translation yields an empty string before any rule runs; a null original
        // is treated as empty.
        String result = translated == null ? "" : translated.trim();
        if (result.isEmpty()) {
            return result;
        }
        original = original == null ? "" : original;

        if ("English".equalsIgnoreCase(sourceLang) && "Chinese".equalsIgnoreCase(targetLang)) {
            // For English to Chinese only one fix exists, and this pattern is compiled on each
            // call.
            if (Pattern.compile("(?i)\\bwire\\s+speed\\b").matcher(original).find()) {
                result = result.replace("电线速度", "线速度");
            }
            return result;
        }

        // Any other language pair gets only the trimmed text back.
        if (!"Chinese".equalsIgnoreCase(sourceLang) || !"English".equalsIgnoreCase(targetLang)) {
            return result;
        }

        for (RegexRule rule : rules) {
            if (!rule.pattern.matcher(original).find()) {
                continue;
            }
            // Only the first match in the translation is replaced per rule.
            Matcher matcher = rule.appId.matcher(result);
            if (matcher.find()) {
                String replacement = rule.label;
                // When the match starts the text and the text begins uppercase, the label's first
                // letter is capitalised, so a label such as nickel ion becomes Nickel ion.
                if (matcher.start() == 0 && !result.isEmpty() && Character.isUpperCase(result.codePointAt(0))) {
                    replacement = Character.toUpperCase(replacement.charAt(0)) + replacement.substring(1);
                }
                result = result.substring(0, matcher.start()) + replacement + result.substring(matcher.end());
            }
        }

        // Locale.US keeps the upper-casing independent of the device locale.
        String upperOriginal = original.toUpperCase(Locale.US);
        if (upperOriginal.contains("HCS")) {
            // HS-wire, HS line or HCS core wires all become HCS line.
            result = hsLinePattern.matcher(result).replaceAll("HCS line");
            // After the rewrite above, "the HCS line have" is corrected to "the HCS line has",
            // keeping the case of "the".
            result = result.replaceAll("(?i)\\b(the)\\s+HCS line\\s+have\\b", "$1 HCS line has");
        }
        if (upperOriginal.contains("PSM")) {
            // Each standalone PIM, in any case, becomes PSM only when the source mentions PSM.
            result = pimPattern.matcher(result).replaceAll("PSM");
        }

        if (batchZh.matcher(original).find()) {
            // The misrendered words are normalised first because the next two patterns expect
            // batches; for example, once per production of 5 batches becomes performed once every
            // 5 batches.
            result = batchWordPattern.matcher(result).replaceAll("batches");
            result = oncePerBatchesPattern.matcher(result)
                    .replaceAll("performed once every $1 batches");
            // Group 1 is the optional if: if 3 batches is produced becomes if 3 batches are
            // produced, and without if the unmatched group adds nothing.
            result = batchesProducedPattern.matcher(result).replaceAll("$1$2 batches are produced");
            result = result.replaceAll("(?i)\\bper\\s+batches\\b", "per batch");
            result = result.replaceAll("(?i)\\bevery\\s+batches\\s+is\\b", "the output per batch is");
        }

        if (spoolZh.matcher(original).find()) {
            result = singleAxisPattern.matcher(result).replaceAll("single spool");
            // Runs after the single-axis rewrite; 12 axes or a common 12 tabs become a total of 12
            // spools.
            result = axisCountPattern.matcher(result).replaceAll("a total of $1 spools");
            result = withFollowingPattern.matcher(result).replaceAll("with a total of $1 spools");
        }

        // Drops an mp or mpm after km while keeping the km as written.
        result = kmMpmPattern.matcher(result).replaceAll("$1");

        Matcher hcsKmMatcher = hcsProductionKmPattern.matcher(original);
        if (hcsKmMatcher.find()) {
            Matcher thisMeans = thisMeansPattern.matcher(result);
            if (thisMeans.find()) {
                // Spaces and commas are stripped from the captured figure, so 1, 200 becomes 1200
                // before it is quoted into the bracket pattern.
                String km = hcsKmMatcher.group(1).replaceAll("[ ,]", "");
                String replacement = util.StringFormatter.concat("In other words, the HCS line undergoes PSM after approximately ",
                        km, " km of production.");
                // A bracketed figure such as [1200 km] right after the replaced sentence is
                // removed so it is not repeated.
                String suffix = result.substring(thisMeans.end())
                        .replaceFirst("^\\s*\\[\\s*" + Pattern.quote(km) + "\\s*km\\s*]", "");
                // Only the first such sentence in the translation is replaced.
                result = result.substring(0, thisMeans.start()) + replacement + suffix;
            }
        }

        if (cycleSimilarZh.matcher(original).find()) {
            Matcher maintenanceCycle = maintenanceCyclePattern.matcher(result);
            int replaceStart = -1;
            int replaceEnd = -1;
            // Keep the position of the last maintenance-cycle sentence.
            while (maintenanceCycle.find()) {
                replaceStart = maintenanceCycle.start();
                replaceEnd = maintenanceCycle.end();
            }
            if (replaceStart >= 0) {
                // Capitalised when the sentence starts the text or the matched sentence began uppercase.
                String replacement = replaceStart == 0 || Character.isUpperCase(result.charAt(replaceStart))
                        ? "The maintenance cycles do not differ much."
                        : "the maintenance cycles do not differ much.";
                // Everything from the sentence's start through its ending punctuation, or to the
                // end of the text, is replaced.
                result = result.substring(0, replaceStart) + replacement + result.substring(replaceEnd);
            } else {
                // When no maintenance-cycle sentence exists, the first although clause about
                // differing lengths is replaced instead, keeping the text before and after it.
                Matcher totalLengthDiffers = totalLengthDiffersPattern.matcher(result);
                if (totalLengthDiffers.find()) {
                    String replacement = "although the total production lengths of tungsten wire and carbon steel "
                            + "differ, their maintenance cycles do not differ much.";
                    result = result.substring(0, totalLengthDiffers.start()) + replacement
                            + result.substring(totalLengthDiffers.end());
                }
            }
        }

        // Only the first every day becomes once daily, and only when the translation does not
        // already say once or one time.
        if (dailyCycleZh.matcher(original).find()
                && everyDayPattern.matcher(result).find()
                && !onceOnlyPattern.matcher(result).find()) {
            result = everyDayPattern.matcher(result).replaceFirst("once daily");
        }

        return result;
    }

    /**
     * Returns false when a term found in the original has no matching wording in the translation.
     */
    public static boolean hasUntranslatedTerm(String original, String translated, String targetLang) {
        original = original == null ? "" : original;
        translated = translated == null ? "" : translated;

        // Any target other than English is treated as a translation from English.
        String sourceLang = "English".equalsIgnoreCase(targetLang) ? "Chinese" : "English";
        // The glossary scan runs only when TermGlossary reports a term in the original.
        if (TermGlossary.containsTerm(original, sourceLang, targetLang)) {
            // Each character of the original is claimed by at most one glossary term.
            boolean[] matchedOriginal = new boolean[original.length()];
            // Terms are scanned in glossary order, so an earlier term claims its characters and a
            // later occurrence overlapping them is skipped. For example, if one term claims
            // indices 2 to 5, a later match over 3 to 4 does not count.
            for (SearchRule rule : (List<SearchRule>) TermGlossary.termsFor(sourceLang, targetLang)) {
                boolean found = false;
                Matcher matcher = rule.literalPattern.matcher(original);
                while (matcher.find()) {
                    boolean overlapsPreviousTerm = false;
                    // The bounds are clamped to the array length.
                    for (int i = Math.max(0, matcher.start());
                         i < Math.min(matchedOriginal.length, matcher.end()); i++) {
                        if (matchedOriginal[i]) {
                            overlapsPreviousTerm = true;
                            break;
                        }
                    }
                    if (overlapsPreviousTerm) {
                        continue;
                    }
                    for (int i = Math.max(0, matcher.start());
                         i < Math.min(matchedOriginal.length, matcher.end()); i++) {
                        matchedOriginal[i] = true;
                    }
                    found = true;
                }
                if (found) {
                    // A found term fails the check only for whole-word rules whose regex is absent
                    // from the translation; other found terms are not checked.
                    if (rule.wholeWord && !rule.regexPattern.matcher(translated).find()) {
                        return false;
                    }
                }
            }
        }

        // The wordReplacements pass runs whether or not the glossary scan ran.
        for (PatternRule rule : wordReplacements) {
            if (rule.name.equalsIgnoreCase(targetLang)
                    && rule.includePattern.matcher(original).find()
                    && !rule.excludePattern.matcher(translated).find()) {
                return false;
            }
        }
        // True when no check above failed.
        return true;
    }
}
