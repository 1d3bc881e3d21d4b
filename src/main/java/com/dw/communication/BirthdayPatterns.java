/*
 * Holds one case-insensitive pattern that finds birthday greetings: the English phrases, bounded
 * by \b so they are not matched inside longer words, or set phrases in several other scripts.
 */
package com.dw.communication;

import java.util.regex.Pattern;

public abstract class BirthdayPatterns {
    public static final Pattern pattern = Pattern.compile(
        "\\b(happy\\s+(?:birthday|bday)|many\\s+happy\\s+returns)\\b|"
            + "生日快乐|生日快樂|"
            + "जन्मदिन\\s+(?:मुबारक|की\\s+शुभकामनाएँ)|"
            + "பிறந்தநாள்\\s+வாழ்த்துகள்|"
            + "생일\\s*축하(?:해|합니다)?|"
            + "જન્મદિવસ(?:ની)?\\s+શુભકામનાઓ|"
            + "वाढदिवसाच्या\\s+हार्दिक\\s+शुभेच्छा|"
            + "ജന്മദിനാശംസകൾ|"
            + "పుట్టినరోజు\\s+శుభాకాంక్షలు|"
            + "ಹುಟ್ಟುಹಬ್ಬದ\\s+ಶುಭಾಶಯಗಳು|"
            + "ਜਨਮਦਿਨ\\s+(?:ਮੁਬਾਰਕ|ਦੀਆਂ\\s+ਵਧਾਈਆਂ)|"
            + "শুভ\\s+জন্মদিন",
        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE
    );
}
