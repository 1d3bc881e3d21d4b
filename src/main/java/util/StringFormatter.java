package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dw.communication.MainActivity;

/**
 * Small shared joins: strings and builders, localized labels and toasts, dialog builders, child
 * views added with their layout params, preference flags and named threads.
 */
public class StringFormatter {

    /** Voice modes by number; an unknown name fails with IllegalArgumentException. */
    private enum VoiceMode {
        NEURAL_VOICE, NEURAL_VOICE_FALLBACK, SERVER_VOICE, DEVICE_VOICE
    }

    protected StringFormatter() {
    }

    // Strings and builders.

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concat(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    public static String concatTo(StringBuilder builder, String a, String b) {
        return concat(builder, a, b);
    }

    public static String appendAll(StringBuilder builder, String a, String b) {
        return concat(builder, a, b);
    }

    public static String appendToString(StringBuilder builder, String a, String b) {
        return concat(builder, a, b);
    }

    public static String appendWithSuffix(StringBuilder builder, String a, String b) {
        return concat(builder, a, b);
    }

    public static String finish(StringBuilder builder, String a, String b) {
        return concat(builder, a, b);
    }

    public static String appendDouble(StringBuilder builder, double value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendVersion(StringBuilder builder, int version, String suffix) {
        builder.append(version);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendThree(StringBuilder builder, String a, String b, String c) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        return builder.toString();
    }

    public static String concatKey(String a, String b) {
        return a + b;
    }

    public static String concatParts(String a, String b, String c) {
        return a + b + c;
    }

    public static String format(String a, String b) {
        return a + b;
    }

    public static String format(String a, String b, String c) {
        return a + b + c;
    }

    public static StringBuilder format(String a, String b, String c, String d, String e) {
        return startBuilder(a, b, c, d, e);
    }

    public static String formatKey(String a, String b) {
        return a + b;
    }

    public static String join(String a, String b) {
        return a + b;
    }

    public static String join(String a, String b, String c) {
        return a + b + c;
    }

    public static String joinWith(String a, String b) {
        return a + b;
    }

    public static String withPrefix(String prefix, String value) {
        return prefix + value;
    }

    /** The number comes after the text despite the parameter order: (404, "HTTP ") gives "HTTP 404". */
    public static String withNumber(int number, String text) {
        return text + number;
    }

    public static StringBuilder startBuilder(String a, String b) {
        StringBuilder builder = new StringBuilder(a);
        builder.append(b);
        return builder;
    }

    public static StringBuilder startBuilder(String a, String b, String c) {
        StringBuilder builder = startBuilder(a, b);
        builder.append(c);
        return builder;
    }

    public static StringBuilder startBuilder(String a, String b, String c, String d, String e) {
        StringBuilder builder = startBuilder(a, b, c);
        builder.append(d);
        builder.append(e);
        return builder;
    }

    public static StringBuilder builder(String a, String b, String c, String d, String e) {
        return startBuilder(a, b, c, d, e);
    }

    public static StringBuilder builderOf(String a, String b) {
        return startBuilder(a, b);
    }

    public static StringBuilder startMessage(String a, String b) {
        return startBuilder(a, b);
    }

    public static StringBuilder newBuilder(String a, String b) {
        return startBuilder(a, b);
    }

    public static StringBuilder withSeparator(String a, String b) {
        return startBuilder(a, b);
    }

    /** Joins a base URL and a path with exactly one slash between them. */
    public static String resolveUrl(String baseUrl, String path) {
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        return path.startsWith("/") ? base + path : base + "/" + path;
    }

    public static int parseMode(String name) {
        return VoiceMode.valueOf(name).ordinal();
    }

    public static String formatMode(int mode) {
        return VoiceMode.values()[mode].name();
    }

    public static String textOf(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static String readText(EditText editText) {
        return editText.getText().toString();
    }

    // Localized labels.

    public static void appendLocalized(MainActivity activity, String text, StringBuilder builder, String separator) {
        builder.append(activity.localize(text));
        builder.append(separator);
    }

    public static String appendLocalized(MainActivity activity, String text, StringBuilder builder) {
        builder.append(activity.localize(text));
        return builder.toString();
    }

    public static void appendLabel(MainActivity activity, String text, StringBuilder builder, String separator) {
        appendLocalized(activity, text, builder, separator);
    }

    public static void appendText(MainActivity activity, String text, StringBuilder builder, String separator) {
        appendLocalized(activity, text, builder, separator);
    }

    public static String formatStatus(MainActivity activity, String text, StringBuilder builder) {
        return appendLocalized(activity, text, builder);
    }

    public static String pluralize(MainActivity activity, String text, StringBuilder builder) {
        return appendLocalized(activity, text, builder);
    }

    // Toasts with a localized text.

    public static void showToast(MainActivity activity, String text, Context context, int duration) {
        Toast.makeText(context, activity.localize(text), duration).show();
    }

    public static void showMessage(MainActivity activity, String text, Context context, int duration) {
        showToast(activity, text, context, duration);
    }

    public static void showNotice(MainActivity activity, String text, Context context, int duration) {
        showToast(activity, text, context, duration);
    }

    public static void showText(MainActivity activity, String text, Context context, int duration) {
        showToast(activity, text, context, duration);
    }

    public static void toast(MainActivity activity, String text, Context context, int duration) {
        showToast(activity, text, context, duration);
    }

    // Dialogs.

    /** Sets the localized title and the content view. */
    public static AlertDialog.Builder withTitledView(MainActivity activity, String title, AlertDialog.Builder builder, View view) {
        return builder.setTitle(activity.localize(title)).setView(view);
    }

    public static AlertDialog.Builder withTitleAndView(MainActivity activity, String title, AlertDialog.Builder builder, View view) {
        return withTitledView(activity, title, builder, view);
    }

    public static AlertDialog.Builder withTitledLayout(MainActivity activity, String title, AlertDialog.Builder builder, View view) {
        return withTitledView(activity, title, builder, view);
    }

    public static AlertDialog.Builder setTitledView(MainActivity activity, String title, AlertDialog.Builder builder, View view) {
        return withTitledView(activity, title, builder, view);
    }

    public static AlertDialog.Builder titledBuilder(MainActivity activity, String title, AlertDialog.Builder builder, View view) {
        return withTitledView(activity, title, builder, view);
    }

    public static AlertDialog.Builder applyTitledLayout(MainActivity activity, String title, AlertDialog.Builder builder, View view) {
        return withTitledView(activity, title, builder, view);
    }

    public static AlertDialog.Builder buildDialog(MainActivity activity, String title, AlertDialog.Builder builder, View view) {
        return withTitledView(activity, title, builder, view);
    }

    /** Adds the localized positive button and creates the dialog. */
    public static AlertDialog createAlertDialog(MainActivity activity, String label, AlertDialog.Builder builder, DialogInterface.OnClickListener listener) {
        return builder.setPositiveButton(activity.localize(label), listener).create();
    }

    // Child views with their layout params.

    public static void addRow(int width, int height, ViewGroup parent, View child) {
        parent.addView(child, new LinearLayout.LayoutParams(width, height));
    }

    public static void addFullWidth(int width, int height, ViewGroup parent, View child) {
        addRow(width, height, parent, child);
    }

    public static void addViewWithSize(int width, int height, ViewGroup parent, View child) {
        addRow(width, height, parent, child);
    }

    public static void addWithLayoutParams(int width, int height, ViewGroup parent, View child) {
        addRow(width, height, parent, child);
    }

    public static void appendChild(int width, int height, ViewGroup parent, View child) {
        addRow(width, height, parent, child);
    }

    public static void appendView(int width, int height, ViewGroup parent, View child) {
        addRow(width, height, parent, child);
    }

    public static void addWeighted(float weight, int width, int height, ViewGroup parent, View child) {
        parent.addView(child, new LinearLayout.LayoutParams(width, height, weight));
    }

    public static void addWeighted(int width, int height, float weight, ViewGroup parent, View child) {
        addWeighted(weight, width, height, parent, child);
    }

    public static void addWeightedChild(int width, int height, float weight, ViewGroup parent, View child) {
        addWeighted(weight, width, height, parent, child);
    }

    public static void addChildWithWeight(float weight, int width, int height, ViewGroup parent, View child) {
        addWeighted(weight, width, height, parent, child);
    }

    public static void layoutRow(float weight, int width, int height, ViewGroup parent, View child) {
        addWeighted(weight, width, height, parent, child);
    }

    /** Adds the child to the container and gives the weighted params for placing the container. */
    public static LinearLayout.LayoutParams addWithWeight(float weight, int width, int height, ViewGroup container, View child) {
        container.addView(child);
        return new LinearLayout.LayoutParams(width, height, weight);
    }

    public static LinearLayout.LayoutParams weightedParams(float weight, int width, int height, ViewGroup container, View child) {
        return addWithWeight(weight, width, height, container, child);
    }

    // Preferences and threads.

    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static Thread createThread(Runnable runnable, String name, boolean daemon) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(daemon);
        return thread;
    }

    public static Thread newThread(Runnable runnable, String name, boolean daemon) {
        return createThread(runnable, name, daemon);
    }
}
