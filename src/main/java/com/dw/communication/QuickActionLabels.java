/*
 * Fixed label list; Arrays.asList allows set but throws on add or remove.
 */
package com.dw.communication;

import java.util.Arrays;
import java.util.List;

public abstract class QuickActionLabels {
  public static final List<String> labels = Arrays.asList(
      "Find", "Group", "Start", "Look", "Jatayu AI",
      "Alerts", "Write", "Translation",
      "Keep", "App", "This chat");
}
