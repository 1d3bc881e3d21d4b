package com.dw.communication;

import android.content.Context;

import java.util.Collections;
import java.util.function.BooleanSupplier;

// A BooleanSupplier whose check is chosen by kind.
public final class ConditionSupplier2 implements BooleanSupplier {
  public final Object target; public final int kind;
  public ConditionSupplier2(Object target, int kind) { this.target = target; this.kind = kind; }
  @Override public boolean getAsBoolean() {
    // Kind decides how target is cast, so a mismatched target throws ClassCastException. Any kind
    // outside 0 to 5 expects a MainActivity.
    switch (kind) {
    case 0: return ((CompanyWorkspaceActivity) target).isSessionValid();
    case 1: return ((DocumentRecoveryActivity) target).isSessionValid();
    case 2: return ((FormEvidenceAttacher) target).uploader.isOpen();
    case 3: return ((FormSubmissionSession) target).isSessionValid();
    case 4: return ((ActivityStateCheck2) target).isCurrent();
    case 5: return ((PrivateChatSession) target).isSessionValid();
    default: {
      // Mode 0 is private mode. A missing set reads as empty, which gives false before
      // the device check is asked.
      Context context = (MainActivity) target;
      // At least one grammar language must be enabled.
      return !context.getSharedPreferences("dw_nano_grammar", 0)
          .getStringSet("enabled_languages", Collections.<String>emptySet()).isEmpty()
          && LanguageDetector.isDeviceCapable(context);
    }
    } } }
