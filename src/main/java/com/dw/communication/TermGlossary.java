/*
 * Chinese-to-English glossary for plating-wire manufacturing and medical wording. The static block
 * builds every entry through createTerm, which turns the English target into a tolerant regex,
 * sorts the entries by a key from IntKeyComparator(8) in descending order and freezes the list in
 * TERMS. termsFor exposes TERMS only for the Chinese to English pair; translate looks up the whole
 * normalized text against each entry's literal, and containsTerm reports whether text holds a
 * number with a unit or any detectable entry's pattern.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public abstract class TermGlossary {
  /**
   * Strips leading and trailing runs of punctuation or ASCII whitespace, e.g. "--温度!!" becomes
   * "温度"; inner punctuation stays.
   */
  public static final Pattern trimPattern = Pattern.compile("^[\\p{P}\\s]+|[\\p{P}\\s]+$");
  /**
   * A number, optionally with a dot or comma decimal, then an optional space and a unit: "12.5
   * kPa", "3,5mm" and "80%" match, while "5 apples" does not because the letter units must end at
   * a word boundary.
   */
  public static final Pattern unitPattern = Pattern.compile(
    "(?i)\\b\\d+(?:[.,]\\d+)?\\s*(?:(?:a|v|w|kw|mpa|kpa|bar|psi|rpm|m/min|mm|cm|km|kg|mg|g|ml|l|°c|hz|khz)\\b|℃|%)");
  /**
   * Shared, unmodifiable and ordered by the sort at the end of the static block; translate returns
   * the first hit in this order.
   */
  public static final List TERMS;

  /**
   * Language names compare case-insensitively, so "chinese"/"ENGLISH" gets TERMS while English to
   * Chinese gets an empty list.
   */
  public static List termsFor(String sourceLanguage, String targetLanguage) {
    return "Chinese".equalsIgnoreCase(sourceLanguage) && "English".equalsIgnoreCase(targetLanguage)
      ? TERMS : Collections.EMPTY_LIST;
  }

  public static String translate(String text, String sourceLanguage, String targetLanguage) {
    // text must be non-null; whitespace-only input returns the same empty string as an input with
    // no match.
    String trimmed = text.trim();
    if (trimmed.isEmpty()) return "";
    // Punctuation is removed only at the ends before comparing, so "温度。" can match an entry whose
    // literal is "温度".
    String normalized = trimPattern.matcher(trimmed).replaceAll("").trim();
    for (Iterator iterator = termsFor(sourceLanguage, targetLanguage).iterator(); iterator.hasNext();) {
      SearchRule term = (SearchRule) iterator.next();
      // Only entries flagged exactLookup take part, and the whole normalized text must equal the
      // literal; a longer phrase containing a term gives no result.
      if (term.exactLookup && term.literal.equals(normalized)) return term.replacement;
    }
    return "";
  }

  public static boolean containsTerm(String text, String sourceLanguage, String targetLanguage) {
    // The pair check comes first; after it the loop can read TERMS directly because termsFor would
    // return that same list.
    if (termsFor(sourceLanguage, targetLanguage).isEmpty()) return false;
    // A unit-bearing number alone is enough, checked before any term pattern.
    if (unitPattern.matcher(text).find()) return true;
    for (Iterator iterator = TERMS.iterator(); iterator.hasNext();) {
      SearchRule term = (SearchRule) iterator.next();
      // Patterns carry no word boundaries and use find, so "pump" also matches inside "pumping"
      // and "current" inside "currently".
      if (term.detectable && term.regexPattern.matcher(text).find()) return true;
    }
    return false;
  }

  // Builds a case-insensitive pattern that tolerates hyphens/spaces between words and a plural "s".
  public static SearchRule createTerm(String source, String target, boolean preferred, boolean standalone,
      boolean listed, boolean domainSpecific) {
    // Splits on any run of spaces or hyphens, e.g. "diamond-loading bath filter" gives diamond,
    // loading, bath, filter.
    String[] words = target.trim().split("[\\s-]+");
    StringBuilder expression = new StringBuilder("(?i)");
    for (int index = 0; index < words.length; ++index) {
      // The joiner allows zero or more hyphens or spaces, so "diamond loading", "Diamond-Loading"
      // and "diamondloading" all match the same entry.
      if (index > 0) expression.append("[-\\s]*");
      // Quoting keeps characters such as '.' or '/' literal inside the regex.
      expression.append(Pattern.quote(words[index]));
    }
    // The optional "s" follows only the last word, so "wire speed" becomes
    // (?i)\Qwire\E[-\s]*\Qspeed\Es? and matches "wire speeds" but not "wires speed"; the six flag
    // values pass to SearchRule in the same order.
    return new SearchRule(source, target, preferred, standalone, listed, domainSpecific,
      Pattern.compile(expression.append("s?").toString()));
  }

  static {
    ArrayList terms = new ArrayList();
    // Longer phrases are listed before the shorter ones they contain, like this entry before the
    // filter and bath entries, but the final order comes from the sort at the end.
    terms.add(createTerm("上砂槽过滤器压力", "diamond-loading bath filter pressure", true, false, true, true));
    terms.add(createTerm("上砂槽过滤器", "diamond-loading bath filter", true, false, true, true));
    // These two sources differ only in the joining character and share one English target, so
    // their detection patterns are identical.
    terms.add(createTerm("酸洗和碱洗", "acid pickling and alkaline cleaning", false, false, true, false));
    terms.add(createTerm("酸洗及碱洗", "acid pickling and alkaline cleaning", false, false, true, false));
    terms.add(createTerm("镀液保养", "plating solution maintenance", false, false, true, true));
    terms.add(createTerm("打哈氏片", "run the Hull cell test", true, true, true, true));
    terms.add(createTerm("哈氏片", "Hull cell test plate", true, true, true, true));
    // Any text matching this target also matches the later carbon steel pattern, so both entries
    // can fire on the same words.
    terms.add(createTerm("碳钢线", "carbon steel wire", true, true, true, true));
    terms.add(createTerm("钨丝线", "tungsten wire", true, true, true, true));
    terms.add(createTerm("排线间距", "traverse pitch", true, true, true, true));
    terms.add(createTerm("生产周期", "production cycle", false, true, true, true));
    terms.add(createTerm("保养周期", "maintenance cycle", false, true, true, true));
    terms.add(createTerm("各工序", "each process stage", false, true, true, true));
    terms.add(createTerm("成品线", "finished wire", false, true, true, true));
    // The target is already plural, so the pattern accepts "batches" and "batchess" but not
    // "batch"; the next entry shares it.
    terms.add(createTerm("批次", "batches", false, true, true, true));
    terms.add(createTerm("批线", "batches", false, true, true, true));
    terms.add(createTerm("上砂槽", "diamond-loading bath", true, true, true, true));
    terms.add(createTerm("上液泵", "solution feed pump", true, true, true, true));
    terms.add(createTerm("氯化镍", "nickel chloride", true, true, true, true));
    terms.add(createTerm("镍离子", "nickel ion", false, true, true, false));
    terms.add(createTerm("碳钢", "carbon steel", true, true, true, true));
    terms.add(createTerm("钨丝", "tungsten wire", true, true, true, true));
    terms.add(createTerm("线速度", "wire speed", false, true, true, true));
    terms.add(createTerm("线速", "wire speed", false, true, true, true));
    terms.add(createTerm("预镀", "pre-plating", true, true, true, true));
    terms.add(createTerm("上砂", "diamond loading", true, true, true, true));
    // The only entry passing listed=false, and one of six passing standalone=false.
    terms.add(createTerm("加固", "reinforcement plating", false, false, false, true));
    terms.add(createTerm("加厚", "thickening plating", false, true, true, false));
    terms.add(createTerm("镀液", "plating solution", true, true, true, true));
    terms.add(createTerm("工字轮", "bobbin", true, true, true, true));
    // From here to the end every entry passes preferred=false, standalone=true, listed=true and
    // domainSpecific=false.
    terms.add(createTerm("硼酸", "boric acid", false, true, true, false));
    terms.add(createTerm("酸洗", "acid pickling", false, true, true, false));
    terms.add(createTerm("碱洗", "alkaline cleaning", false, true, true, false));
    terms.add(createTerm("质量检验", "quality inspection", false, true, true, false));
    terms.add(createTerm("过程检验", "in-process inspection", false, true, true, false));
    terms.add(createTerm("首件检验", "first-article inspection", false, true, true, false));
    terms.add(createTerm("抽样检验", "sampling inspection", false, true, true, false));
    terms.add(createTerm("预防性维护", "preventive maintenance", false, true, true, false));
    terms.add(createTerm("故障排除", "troubleshooting", false, true, true, false));
    terms.add(createTerm("生产线", "production line", false, true, true, false));
    terms.add(createTerm("设备编号", "equipment identifier", false, true, true, false));
    terms.add(createTerm("批次编号", "batch identifier", false, true, true, false));
    terms.add(createTerm("目标值", "target value", false, true, true, false));
    terms.add(createTerm("实际值", "actual value", false, true, true, false));
    terms.add(createTerm("上限", "upper limit", false, true, true, false));
    terms.add(createTerm("下限", "lower limit", false, true, true, false));
    terms.add(createTerm("公差", "tolerance", false, true, true, false));
    terms.add(createTerm("设定值", "setpoint", false, true, true, false));
    terms.add(createTerm("浓度", "concentration", false, true, true, false));
    terms.add(createTerm("电流", "current", false, true, true, false));
    terms.add(createTerm("电压", "voltage", false, true, true, false));
    terms.add(createTerm("电阻", "resistance", false, true, true, false));
    terms.add(createTerm("功率", "power", false, true, true, false));
    terms.add(createTerm("压力", "pressure", false, true, true, false));
    terms.add(createTerm("流量", "flow rate", false, true, true, false));
    terms.add(createTerm("温度", "temperature", false, true, true, false));
    terms.add(createTerm("张力", "tension", false, true, true, false));
    terms.add(createTerm("转速", "rotational speed", false, true, true, false));
    terms.add(createTerm("直径", "diameter", false, true, true, false));
    terms.add(createTerm("厚度", "thickness", false, true, true, false));
    terms.add(createTerm("长度", "length", false, true, true, false));
    terms.add(createTerm("宽度", "width", false, true, true, false));
    terms.add(createTerm("过滤器", "filter", false, true, true, false));
    terms.add(createTerm("传感器", "sensor", false, true, true, false));
    terms.add(createTerm("控制器", "controller", false, true, true, false));
    terms.add(createTerm("电动机", "motor", false, true, true, false));
    terms.add(createTerm("阀门", "valve", false, true, true, false));
    terms.add(createTerm("泵", "pump", false, true, true, false));
    terms.add(createTerm("喷淋", "spray", false, true, true, false));
    terms.add(createTerm("校准", "calibration", false, true, true, false));
    terms.add(createTerm("维护", "maintenance", false, true, true, false));
    // Two sources map to maintenance, as with the tungsten wire, wire speed and oxygen saturation
    // pairs, giving duplicate detection patterns.
    terms.add(createTerm("保养", "maintenance", false, true, true, false));
    terms.add(createTerm("检测", "inspection", false, true, true, false));
    terms.add(createTerm("测试", "test", false, true, true, false));
    terms.add(createTerm("取样", "sampling", false, true, true, false));
    terms.add(createTerm("清洗", "cleaning", false, true, true, false));
    terms.add(createTerm("干燥", "drying", false, true, true, false));
    terms.add(createTerm("启动", "startup", false, true, true, false));
    terms.add(createTerm("停机", "shutdown", false, true, true, false));
    terms.add(createTerm("报警", "alarm", false, true, true, false));
    terms.add(createTerm("故障", "fault", false, true, true, false));
    terms.add(createTerm("泄漏", "leak", false, true, true, false));
    terms.add(createTerm("过热", "overheating", false, true, true, false));
    terms.add(createTerm("合格", "accepted", false, true, true, false));
    terms.add(createTerm("不合格", "rejected", false, true, true, false));
    // Medical terms sit in the same list, so containsTerm also flags English medical wording for
    // any Chinese to English request.
    terms.add(createTerm("药物过敏", "drug allergy", false, true, true, false));
    terms.add(createTerm("不良反应", "adverse reaction", false, true, true, false));
    terms.add(createTerm("氧饱和度", "oxygen saturation", false, true, true, false));
    terms.add(createTerm("血氧饱和度", "oxygen saturation", false, true, true, false));
    terms.add(createTerm("呼吸频率", "respiratory rate", false, true, true, false));
    terms.add(createTerm("静脉注射", "intravenous injection", false, true, true, false));
    terms.add(createTerm("肌肉注射", "intramuscular injection", false, true, true, false));
    terms.add(createTerm("肾功能", "kidney function", false, true, true, false));
    terms.add(createTerm("肝功能", "liver function", false, true, true, false));
    terms.add(createTerm("血常规", "complete blood count", false, true, true, false));
    // Three-word targets still build one pattern, matching e.g. "Magnetic-Resonance Imaging".
    terms.add(createTerm("核磁共振", "magnetic resonance imaging", false, true, true, false));
    terms.add(createTerm("计算机断层扫描", "computed tomography", false, true, true, false));
    terms.add(createTerm("超声检查", "ultrasound examination", false, true, true, false));
    terms.add(createTerm("心电图", "electrocardiogram", false, true, true, false));
    terms.add(createTerm("高血压", "hypertension", false, true, true, false));
    terms.add(createTerm("低血压", "hypotension", false, true, true, false));
    terms.add(createTerm("糖尿病", "diabetes", false, true, true, false));
    terms.add(createTerm("呼吸困难", "shortness of breath", false, true, true, false));
    terms.add(createTerm("意识丧失", "loss of consciousness", false, true, true, false));
    terms.add(createTerm("用药剂量", "medication dose", false, true, true, false));
    terms.add(createTerm("每日一次", "once daily", false, true, true, false));
    terms.add(createTerm("每日两次", "twice daily", false, true, true, false));
    terms.add(createTerm("每日三次", "three times daily", false, true, true, false));
    terms.add(createTerm("饭前", "before meals", false, true, true, false));
    terms.add(createTerm("饭后", "after meals", false, true, true, false));
    terms.add(createTerm("空腹", "on an empty stomach", false, true, true, false));
    terms.add(createTerm("口服", "oral administration", false, true, true, false));
    terms.add(createTerm("外用", "topical use", false, true, true, false));
    terms.add(createTerm("禁忌", "contraindication", false, true, true, false));
    terms.add(createTerm("处方", "prescription", false, true, true, false));
    terms.add(createTerm("医嘱", "medical instruction", false, true, true, false));
    terms.add(createTerm("剂量", "dose", false, true, true, false));
    terms.add(createTerm("过敏", "allergy", false, true, true, false));
    terms.add(createTerm("症状", "symptom", false, true, true, false));
    terms.add(createTerm("诊断", "diagnosis", false, true, true, false));
    terms.add(createTerm("治疗", "treatment", false, true, true, false));
    terms.add(createTerm("药物", "medication", false, true, true, false));
    terms.add(createTerm("血压", "blood pressure", false, true, true, false));
    terms.add(createTerm("血糖", "blood glucose", false, true, true, false));
    terms.add(createTerm("心率", "heart rate", false, true, true, false));
    terms.add(createTerm("体温", "body temperature", false, true, true, false));
    terms.add(createTerm("感染", "infection", false, true, true, false));
    terms.add(createTerm("炎症", "inflammation", false, true, true, false));
    terms.add(createTerm("疼痛", "pain", false, true, true, false));
    terms.add(createTerm("胸痛", "chest pain", false, true, true, false));
    terms.add(createTerm("头痛", "headache", false, true, true, false));
    terms.add(createTerm("发热", "fever", false, true, true, false));
    terms.add(createTerm("咳嗽", "cough", false, true, true, false));
    terms.add(createTerm("恶心", "nausea", false, true, true, false));
    terms.add(createTerm("呕吐", "vomiting", false, true, true, false));
    terms.add(createTerm("腹泻", "diarrhea", false, true, true, false));
    terms.add(createTerm("怀孕", "pregnancy", false, true, true, false));
    terms.add(createTerm("哺乳", "breastfeeding", false, true, true, false));
    terms.add(createTerm("手术", "surgery", false, true, true, false));
    // Descending order by the key IntKeyComparator(8) extracts; since translate stops at its first
    // hit, this order decides which of several entries with equal literals answers.
    terms.sort(Comparator.comparingInt(new IntKeyComparator(8)).reversed());
    // Wrapped unmodifiable because termsFor hands this same list to callers.
    TERMS = Collections.unmodifiableList(terms);
  }
}
