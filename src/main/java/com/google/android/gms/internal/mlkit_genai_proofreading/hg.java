/*
 * Resolves a SourceVisibility to a ResolvedVisibility. VisibilityTable.MAPPING is consulted first,
 * and only a missing or null-valued entry falls back to VisibilityConstants.resolve.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import descriptors.SourceVisibility;
import descriptors.VisibilityConstants;
import visibility.ResolvedVisibility;
import visibility.VisibilityTable;

public abstract class hg {
   public static final ResolvedVisibility a(SourceVisibility visibility) {
      ResolvedVisibility resolved = (ResolvedVisibility)VisibilityTable.MAPPING.get(visibility);
      if (resolved == null) {
         return VisibilityConstants.resolve(visibility);
      }
      return resolved;
   }
}
