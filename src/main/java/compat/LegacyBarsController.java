package compat;

import android.view.View;
import android.view.Window;

import com.google.android.gms.internal.mlkit_genai_proofreading.zl;

/** Light or dark system bar icons through the decor view's system UI flags (before Android 11). */
public final class LegacyBarsController extends zl {
    public final Window window;

    public LegacyBarsController(Window window) {
        this.window = window;
    }

    /** Dark navigation bar icons when light is true (the flag exists from Android 8). */
    @Override
    public void a(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }

    /** Dark status bar icons when light is true. */
    @Override
    public void b(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    private void setFlag(int flag, boolean on) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
