package res;

/** Attribute sets read with obtainStyledAttributes; each array is sorted by attribute id. */
public final class Styleable {

    /** A view's background: 0 the drawable, 1 its tint list, 2 its tint mode. */
    public static final int[] viewBackground = {
            android.R.attr.background,
            android.R.attr.backgroundTint,
            android.R.attr.backgroundTintMode
    };

    private Styleable() {
    }
}
