/*
 * Holds the shared colour palette and static helpers that build styled views and drawables in
 * code: text and icon buttons, labels, rounded and ripple backgrounds, plus helpers for window
 * insets, system bar appearance and dp conversion. Palette fields are static and not final, and
 * the helpers read them at call time, so reassigning one affects only views built afterwards.
 * Sizes given in dp go through dp() before reaching a view; createLabel's size does not.
 */
package com.dw.communication;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.c0_2;

import com.google.android.gms.internal.mlkit_genai_proofreading.yl;
import com.google.android.gms.internal.mlkit_genai_proofreading.zl;

import compat.Api30BarsController;
import compat.Api35BarsController;
import compat.LegacyBarsController;

public abstract class UiStyles {

    public static int backgroundColor = Color.rgb(247, 250, 252);

    public static int textColor = Color.rgb(26, 35, 43);

    public static int mutedTextColor = Color.rgb(101, 113, 123);

    public static int dividerColor = Color.rgb(229, 234, 238);

    public static int accentColor = Color.rgb(22, 135, 224);

    public static int accentDarkColor = Color.rgb(13, 94, 152);

    public static int accentLightColor = Color.rgb(233, 245, 254);

    public static int tintedSurfaceColor = Color.rgb(244, 249, 253);

    public static int accentSoftColor = Color.rgb(102, 187, 234);

    public static int successColor = Color.rgb(36, 156, 80);

    public static int warningColor = Color.rgb(225, 135, 0);

    public static int errorColor = Color.rgb(211, 57, 53);

    public static int errorBackgroundColor = Color.rgb(253, 239, 238);

    public static int surfaceColor = -1;

    public static int overlayColor = 0;

    public static int cardColor = 0;

    public static int inputColor = 0;

    public static int highlightColor = 0;

    /**
     * Evaluated once, when the class is initialised, from the accent of ThemePalette2.findTheme(null), the first theme.
     */
    public static int themeColor = ThemePalette2.findTheme(null).accent;

    public static void applyInsetPadding(ViewGroup viewGroup, int extraBottomDp) {
        // The current left, top and right padding are read once here and handed to the listener,
        // so it works from the padding the view had at this call.
        int paddingLeft = viewGroup.getPaddingLeft();
        int paddingTop = viewGroup.getPaddingTop();
        int paddingRight = viewGroup.getPaddingRight();
        int extraBottom = dp(viewGroup.getContext(), extraBottomDp);
        viewGroup.setOnApplyWindowInsetsListener(new InsetsPaddingListener3(paddingLeft, paddingTop, paddingRight, extraBottom, 0));
        // The ServiceTaskRunnable is posted rather than run directly, so it runs on a later pass of the UI
        // thread's message loop.
        viewGroup.post(new ServiceTaskRunnable(viewGroup, 5));
    }

    public static void applySystemBarsStyle(Activity activity, boolean lightBars) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        yl.a(window);
        if (Build.VERSION.SDK_INT >= 29) {
            c0_2.p(window);
            c0_2.y(window);
        }
        window.getDecorView();
        int sdkInt = Build.VERSION.SDK_INT;
        // The controller class is picked by SDK level: 35 and up, 30 and up, otherwise legacy.
        // Both of its calls get the same lightBars value.
        zl barsController = sdkInt >= 35 ? new Api35BarsController(window) : sdkInt >= 30 ? new Api30BarsController(window) : new LegacyBarsController(window);
        barsController.b(lightBars);
        barsController.a(lightBars);
    }

    public static Button createTextButton(Context context, String str, int iconRes, int color, int minSizeDp) {
        Button button = new Button(context);
        button.setText(str);
        button.setAllCaps(false);
        button.setTextSize(14.0f);
        button.setSingleLine(false);
        button.setEllipsize(null);
        // TextView's min width and View's minimum width are separate constraints; setting both
        // keeps the button at least minSizeDp in each direction.
        button.setMinWidth(dp(context, minSizeDp));
        button.setMinimumWidth(dp(context, minSizeDp));
        button.setMinHeight(dp(context, minSizeDp));
        button.setMinimumHeight(dp(context, minSizeDp));
        // The first state spec gets mutedTextColor and every other state gets color; the same list
        // later tints the icon, so text and icon always change together.
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{-16842910}, new int[0]}, new int[]{mutedTextColor, color});
        button.setTextColor(colorStateList);
        button.setGravity(8388627);
        button.setBackgroundTintList(null);
        button.setBackground(createRippleBackground(context, 0, 6));
        button.setStateListAnimator(null);
        button.setElevation(0.0f);
        button.setPadding(dp(context, 8), dp(context, 8), dp(context, 8), dp(context, 8));
        // mutate() gives this button its own drawable state, so tinting it does not recolour other
        // users of the same resource.
        Drawable icon = context.getDrawable(iconRes).mutate();
        icon.setBounds(0, 0, dp(context, 20), dp(context, 20));
        icon.setTintList(colorStateList);
        button.setCompoundDrawablesRelative(icon, null, null, null);
        button.setCompoundDrawablePadding(dp(context, 8));
        return button;
    }

    public static void setLongPressAction(View view, Runnable runnable) {
        view.setOnLongClickListener(new LongClickRunner(runnable));
        view.setOnContextClickListener(new ContextClickRunnableListener(runnable));
    }

    // Converts dp to pixels, rounded.
    public static int dp(Context context, int value) {
        // Example: 16 dp at density 2.625 is 42.0, and adding 0.5 then truncating gives 42; 3 dp
        // at density 1.5 is 4.5 + 0.5 = 5.
        return (int) ((value * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    // Distance in pixels from the bottom of the view to the bottom of the screen.
    public static int distanceToScreenBottom(View view) {
        int screenHeight;
        // A zero height is treated like a view not yet laid out and gives 0.
        if (view == null || view.getHeight() == 0) {
            return 0;
        }
        // From API 30 the height of the maximum window bounds is used; older levels use the
        // display metrics height.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowManager windowManager = (WindowManager) view.getContext().getSystemService(WindowManager.class);
            screenHeight = windowManager == null ? 0 : windowManager.getMaximumWindowMetrics().getBounds().height();
        } else {
            screenHeight = view.getResources().getDisplayMetrics().heightPixels;
        }
        if (screenHeight <= 0) {
            return 0;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Example: screen height 2400, view top at 2000 and height 300 gives 100; a view reaching
        // past the bottom gives 0, not a negative value.
        return Math.max(0, screenHeight - (location[1] + view.getHeight()));
    }

    public static ImageButton createIconButton(Context context, int iconRes, int color, String str, boolean filled) {
        ImageButton imageButton = new ImageButton(context);
        imageButton.setImageResource(iconRes);
        // Filled buttons use fixed light icon tints and put color in the background; outlined
        // buttons tint the icon with color over tintedSurfaceColor. Both use a faded tint for the
        // first state spec.
        imageButton.setImageTintList(new ColorStateList(new int[][]{new int[]{-16842910}, new int[0]}, new int[]{filled ? Color.argb(110, 255, 255, 255) : Color.argb(110, 101, 113, 123), filled ? -1 : color}));
        imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = dp(context, 12);
        imageButton.setPadding(padding, padding, padding, padding);
        imageButton.addOnLayoutChangeListener(new LayoutChangeListener2(context, imageButton, 0));
        // The same text serves as content description and tooltip.
        imageButton.setContentDescription(str);
        imageButton.setTooltipText(str);
        imageButton.setBackground(createRippleBackground(context, filled ? color : tintedSurfaceColor, 16));
        // At least 48 dp in both directions, whatever the icon size.
        imageButton.setMinimumWidth(dp(context, 48));
        imageButton.setMinimumHeight(dp(context, 48));
        imageButton.setFocusable(true);
        imageButton.setElevation(0.0f);
        return imageButton;
    }

    public static RippleDrawable createRippleBackground(Context context, int color, int radiusDp) {
        GradientDrawable content = createRoundedDrawable(context, color, radiusDp, 0, 0);
        // The ripple uses accentColor's RGB at alpha 34, and the mask has the same corner radius,
        // so the ripple stays inside the rounded shape.
        return new RippleDrawable(ColorStateList.valueOf(Color.argb(34, 22, 135, 224)), content, createRoundedDrawable(context, -1, radiusDp, 0, 0));
    }

    public static GradientDrawable createRoundedDrawable(Context context, int color, int radiusDp, int strokeDp, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(dp(context, radiusDp));
        // strokeColor is ignored when strokeDp is 0 or negative.
        if (strokeDp > 0) {
            gradientDrawable.setStroke(dp(context, strokeDp), strokeColor);
        }
        return gradientDrawable;
    }

    public static TextView createLabel(Context context, String str, int size, int color, int style) {
        TextView textView = new TextView(context);
        textView.setText(str);
        // size goes to setTextSize(float), which Android treats as sp, so unlike the other helpers
        // it is not passed through dp().
        textView.setTextSize(size);
        textView.setTextColor(color);
        textView.setTypeface(Typeface.create("sans-serif", style));
        textView.setIncludeFontPadding(false);
        return textView;
    }
}
