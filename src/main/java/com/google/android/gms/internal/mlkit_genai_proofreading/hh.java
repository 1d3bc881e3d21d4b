/*
 * Translates ProtoVisibility and ProtoModality values into resolved forms by routing each enum's
 * ordinal through a SwitchTables lookup. A null argument maps to -1, which takes the default
 * branch: PRIVATE for visibility and 1 for modality.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import descriptors.VisibilityConstants;
import metadata.ProtoModality;
import metadata.ProtoVisibility;
import switchtables.SwitchTables;
import visibility.ResolvedVisibility;

public abstract class hh {
   public static final ResolvedVisibility a(ProtoVisibility visibility) {
      switch (visibility == null ? -1 : SwitchTables.VISIBILITY[visibility.ordinal()]) {
         case 1:
            return VisibilityConstants.INTERNAL;
         case 2:
            return VisibilityConstants.PRIVATE;
         case 3:
            return VisibilityConstants.PRIVATE_TO_THIS;
         case 4:
            return VisibilityConstants.PROTECTED;
         case 5:
            return VisibilityConstants.PUBLIC;
         case 6:
            return VisibilityConstants.LOCAL;
         default:
            return VisibilityConstants.PRIVATE;
      }
   }

   /**
    * Table slots 1 through 4 return their own number, so slot 3 gives 3. Anything else, including
    * null and unmapped ordinals, gives 1.
    */
   public static final int b(ProtoModality modality) {
      int index;
      if (modality == null) {
         index = -1;
      } else {
         index = SwitchTables.MODALITY[modality.ordinal()];
      }

      if (index != 1) {
         if (index != 2) {
            if (index != 3) {
               return index != 4 ? 1 : 4;
            } else {
               return 3;
            }
         } else {
            return 2;
         }
      } else {
         return 1;
      }
   }
}
