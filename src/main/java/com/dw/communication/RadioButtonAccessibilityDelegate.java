/*
 * Makes any host view present itself to accessibility services as a checkable radio button whose
 * checked state follows the view's selected state.
 */
package com.dw.communication;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RadioButton;

public final class RadioButtonAccessibilityDelegate extends View.AccessibilityDelegate {
    public RadioButtonAccessibilityDelegate() {
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(RadioButton.class.getName());
        info.setCheckable(true);
        // Reads isSelected, so callers must call setSelected on the host for the right state to be
        // announced.
        info.setChecked(host.isSelected());
    }
}
