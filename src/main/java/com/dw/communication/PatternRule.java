/*
 * Named pair of include and exclude regexes compiled once in the constructor, so invalid syntax
 * throws there.
 */
package com.dw.communication;

import java.util.regex.Pattern;

public final class PatternRule {
   public final String name;
   public final Pattern includePattern;
   public final Pattern excludePattern;

   public PatternRule(String name, String includePattern, String excludePattern) {
      this.name = name;
      this.includePattern = Pattern.compile(includePattern);
      this.excludePattern = Pattern.compile(excludePattern);
   }
}
