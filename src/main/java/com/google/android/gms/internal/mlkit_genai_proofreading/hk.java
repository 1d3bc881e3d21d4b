/*
 * Attaches exception as a suppressed throwable of throwable, and does nothing when both are the
 * same object. Below SDK 19, addSuppressed is invoked reflectively through SuppressedMethod.method
 * and is skipped if that is null. A null version, or 19 and up, calls it directly. Anything thrown
 * while attaching is rethrown unchecked via sneakyThrow.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.lang.reflect.Method;

import reflection.SuppressedMethod;
import sdkinfo.SdkVersion;

public abstract class hk {
   public static void a(Throwable throwable, Throwable exception) {
      try {
         if (throwable != exception) {
            Integer sdkVersion = SdkVersion.value;
            if (sdkVersion != null && sdkVersion.intValue() < 19) {
               // Older platforms reach addSuppressed only through reflection.
               Method addSuppressed = SuppressedMethod.method;
               if (addSuppressed != null) {
                  addSuppressed.invoke(throwable, exception);
                  return;
               }
            } else {
               throwable.addSuppressed(exception);
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
