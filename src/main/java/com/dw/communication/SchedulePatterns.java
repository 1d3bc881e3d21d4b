package com.dw.communication;

import java.util.regex.Pattern;

/**
 * In recurringTaskPattern, group 1 is the subject, 2 the frequency, 3 the verb and 4 the optional
 * "一次".
 */
public abstract class SchedulePatterns {
    // Subject, a "每…" frequency, an inspection verb and an optional "一次".
    public static final Pattern recurringTaskPattern = Pattern.compile("^\\s*(.+?)(?:[，,]\\s*)?(每(?:批次?|班|天|周|月|循环|炉|槽|卷|公里)(?:[^，。！？,.]*?(?:前|后))?)\\s*(检测|检查|测量|记录|更换|清洗)\\s*(一次)?\\s*[，,。.]?\\s*$");
    // Separators between listed subjects.
    public static final Pattern separatorPattern = Pattern.compile("[、，,]|及|和|与");
}
