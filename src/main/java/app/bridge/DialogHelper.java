package app.bridge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.dw.communication.FormState;
import com.dw.communication.MainActivity;

import util.StringFormatter;

/**
 * The shared joins of {@link StringFormatter} plus a few of its own; an instance hands a form of
 * the form editor to its activity, to show or to save as a draft.
 */
public class DialogHelper extends StringFormatter {

    public final MainActivity activity;

    public DialogHelper(MainActivity activity) {
        this.activity = activity;
    }

    public final void showForm(FormState form) {
        activity.showFormBuilder(form);
    }

    public final void saveDraft(FormState form) {
        activity.saveFormDraft(form);
    }

    public static String append(StringBuilder builder, String a, String b) {
        return concat(builder, a, b);
    }

    public static String appendAndBuild(StringBuilder builder, int number, String suffix) {
        builder.append(number);
        builder.append(suffix);
        return builder.toString();
    }

    public static String format(StringBuilder builder, int number, String suffix) {
        return appendAndBuild(builder, number, suffix);
    }

    /** The number comes after the text: (3, "at index ") gives "at index 3". */
    public static String appendInt(int number, String text) {
        return text + number;
    }

    public static String appendNumber(int number, String text) {
        return text + number;
    }

    public static String describe(int number, String text) {
        return text + number;
    }

    public static String formatKey(int number, String text) {
        return text + number;
    }

    /** The number goes between the two texts. */
    public static String concat(int number, String before, String after) {
        return before + number + after;
    }

    public static String formatMessage(String a, String b) {
        return a + b;
    }

    public static String join(String a, char separator, String b) {
        return a + separator + b;
    }

    public static String pairKey(String a, char separator, String b) {
        return join(a, separator, b);
    }

    public static StringBuilder prefixJoin(String a, String b, String c) {
        return startBuilder(a, b, c);
    }

    public static void appendLocalizedThen(MainActivity activity, String text, StringBuilder builder, String separator) {
        appendLocalized(activity, text, builder, separator);
    }

    public static String appendTranslated(MainActivity activity, String text, StringBuilder builder) {
        return appendLocalized(activity, text, builder);
    }

    public static void showError(MainActivity activity, String text, Context context, int duration) {
        showToast(activity, text, context, duration);
    }

    public static AlertDialog.Builder createDialogBuilder(MainActivity activity, String title, AlertDialog.Builder builder, View view) {
        return withTitledView(activity, title, builder, view);
    }

    public static AlertDialog.Builder withContent(MainActivity activity, String title, AlertDialog.Builder builder, View view) {
        return withTitledView(activity, title, builder, view);
    }

    public static AlertDialog.Builder titledView(MainActivity activity, String title, AlertDialog.Builder builder, View view) {
        return withTitledView(activity, title, builder, view);
    }

    public static AlertDialog showDialog(MainActivity activity, String label, AlertDialog.Builder builder, DialogInterface.OnClickListener listener) {
        return createAlertDialog(activity, label, builder, listener);
    }

    public static AlertDialog create(MainActivity activity, String label, AlertDialog.Builder builder, DialogInterface.OnClickListener listener) {
        return createAlertDialog(activity, label, builder, listener);
    }

    public static AlertDialog createWithAction(MainActivity activity, String label, AlertDialog.Builder builder, DialogInterface.OnClickListener listener) {
        return createAlertDialog(activity, label, builder, listener);
    }

    public static AlertDialog createWithPositive(MainActivity activity, String label, AlertDialog.Builder builder, DialogInterface.OnClickListener listener) {
        return createAlertDialog(activity, label, builder, listener);
    }

    public static void addView(int width, int height, ViewGroup parent, View child) {
        addRow(width, height, parent, child);
    }

    public static void addWithParams(int width, int height, ViewGroup parent, View child) {
        addRow(width, height, parent, child);
    }

    public static void addWithSize(int width, int height, ViewGroup parent, View child) {
        addRow(width, height, parent, child);
    }
}
