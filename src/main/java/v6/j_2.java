package v6;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Helpers over collections: the single element of a list, and joining elements into text. */
public final class j_2 {

    private j_2() {
    }

    /** The only element of the list; null when it has none or more than one. */
    public static Object t(List list) {
        return list.size() == 1 ? list.get(0) : null;
    }

    /**
     * Appends the elements to builder between prefix and postfix (null means none), separated by
     * separator, each turned into text by transform (null: its string value). The last argument
     * only marks which arguments were left to their defaults.
     */
    public static StringBuilder w(Iterable elements, StringBuilder builder, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int defaults) {
        builder.append(prefix == null ? "" : prefix);
        int count = 0;
        for (Object element : elements) {
            if (count++ > 0) {
                builder.append(separator);
            }
            builder.append(transform == null ? String.valueOf(element) : (CharSequence) transform.invoke(element));
        }
        builder.append(postfix == null ? "" : postfix);
        return builder;
    }

    /** The elements joined into text, as w does it. */
    public static String x(Iterable elements, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int defaults) {
        return w(elements, new StringBuilder(), separator, prefix, postfix, transform, defaults).toString();
    }
}
