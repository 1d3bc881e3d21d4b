/*
 * Window-insets listener that pads a view by its base padding plus system insets. Type 0 adds only
 * a bottom inset that accounts for the keyboard. Other types add system bar and cutout insets on
 * all four sides. Base padding arrives in left, top, right, bottom order (value2, value3, value4,
 * value), and the insets are returned unconsumed.
 */
package com.dw.communication;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsPaddingListener3 implements View.OnApplyWindowInsetsListener {
    public final int type;
    public final int value2;
    public final int value3;
    public final int value4;
    public final int value;

    public InsetsPaddingListener3(int i, int i2, int i3, int i4, int i5) {
        this.type = i5;
        this.value2 = i;
        this.value3 = i2;
        this.value4 = i3;
        this.value = i4;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        switch (this.type) {
            case 0:
                int bottomInset;
                if (Build.VERSION.SDK_INT >= 30) {
                    int navBottom = windowInsets.getInsets(WindowInsets.Type.navigationBars()).bottom;
                    int imeBottom = windowInsets.getInsets(WindowInsets.Type.ime()).bottom;
                    // On API 30 and later, computeWindowStart combines IME visibility, IME and
                    // navigation bar heights, and the view's distance to the screen bottom. Older
                    // releases fall back to the stable bottom inset.
                    bottomInset = CommunicatorUtils.computeWindowStart(windowInsets.isVisible(WindowInsets.Type.ime()), imeBottom, navBottom, UiStyles.distanceToScreenBottom(view), true, 0);
                } else {
                    bottomInset = windowInsets.getStableInsetBottom();
                }
                // A negative inset clamps to 0 before the base is added. For example, base 16 with
                // inset 48 gives 64, and inset -5 gives 16.
                view.setPadding(this.value2, this.value3, this.value4, Math.max(0, bottomInset) + this.value);
                return windowInsets;
            default:
                int i3 = OnboardingActivity.surfaceColor;
                int i4 = 0;
                int i5 = 0;
                int i6 = 0;
                int i7 = 0;
                if (Build.VERSION.SDK_INT >= 30) {
                    Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                    i6 = insets.left;
                    i5 = insets.top;
                    i4 = insets.right;
                    i7 = insets.bottom;
                } else {
                    i6 = windowInsets.getStableInsetLeft();
                    i5 = windowInsets.getStableInsetTop();
                    i4 = windowInsets.getStableInsetRight();
                    i7 = windowInsets.getStableInsetBottom();
                }
                // Each side is base padding plus that side's inset, so the left padding is value2
                // plus the left system bar or cutout width.
                view.setPadding(this.value2 + i6, this.value3 + i5, this.value4 + i4, this.value + i7);
                return windowInsets;
        }
    }
}
