package a0;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.dw.communication.MainActivity;

import util.StringFormatter;

/** The shared joins, toasts and dialog helpers under the short names some callers use. */
public final class j_2 extends StringFormatter {

    private j_2() {
    }

    /** Adds the localized positive button and creates the dialog. */
    public static AlertDialog c(MainActivity activity, String label, AlertDialog.Builder builder,
            DialogInterface.OnClickListener listener) {
        return createAlertDialog(activity, label, builder, listener);
    }

    /** (3, 5, "Index:", ", Size:") gives "Index:3, Size:5". */
    public static String e(int index, int size, String before, String middle) {
        return before + index + middle + size;
    }

    /** The number after the text: (21, "Too many follow-up requests: ") ends in "21". */
    public static String f(int number, String text) {
        return withNumber(number, text);
    }

    public static String l(String a, String b, String c) {
        return concat(a, b, c);
    }

    public static String n(StringBuilder builder, String a, String b) {
        return concat(builder, a, b);
    }

    /** A builder holding a then b, for callers that append more. */
    public static StringBuilder o(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static void u(int width, int height, ViewGroup parent, View child) {
        addRow(width, height, parent, child);
    }

    public static void x(MainActivity activity, String text, Context context, int duration) {
        showToast(activity, text, context, duration);
    }
}
