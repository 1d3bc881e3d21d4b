package tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.dw.communication.ConnectionSpecBuilder;

/** The one manager of drawable tints, made by createInstance. */
public final class DrawableManager {

    public static DrawableManager instance;

    public final ResourceManager resourceManager = new ResourceManager();

    private DrawableManager() {
    }

    public static synchronized void createInstance() {
        if (instance == null) {
            instance = new DrawableManager();
        }
    }

    /**
     * Tints the drawable for the view state with the tint list and mode the holder has; one it
     * lacks falls back to no colour and SRC_IN. A holder with neither clears the tint.
     */
    public static void tintDrawable(Drawable drawable, ConnectionSpecBuilder tint, int[] state) {
        if (!tint.hasTintList && !tint.hasTintMode) {
            drawable.clearColorFilter();
            return;
        }
        ColorStateList list = tint.hasTintList ? tint.tintList : null;
        PorterDuff.Mode mode = tint.hasTintMode && tint.tintMode != null ? tint.tintMode : PorterDuff.Mode.SRC_IN;
        if (list == null) {
            drawable.clearColorFilter();
            return;
        }
        drawable.setColorFilter(new PorterDuffColorFilter(list.getColorForState(state, Color.TRANSPARENT), mode));
    }

    /** The tints that drawable resources come with. */
    public static final class ResourceManager {

        /**
         * The tint of the drawable resource: its colour state list when the resource is one,
         * otherwise none, as no drawable of this app carries a built-in tint.
         */
        public ColorStateList getTintList(Context context, int resId) {
            try {
                return context.getResources().getColorStateList(resId, context.getTheme());
            } catch (RuntimeException notAColorList) {
                return null;
            }
        }
    }
}
