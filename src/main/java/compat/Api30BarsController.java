package compat;

import android.view.Window;
import android.view.WindowInsetsController;

import com.dw.communication.SystemBarsHelper;
import com.google.android.gms.internal.mlkit_genai_proofreading.zl;

/** Light or dark system bar icons through the window's insets controller (Android 11 and up). */
public class Api30BarsController extends zl {
    public final Window window;

    public Api30BarsController(Window window) {
        this.window = window;
    }

    /** Dark navigation bar icons when light is true. */
    @Override
    public void a(boolean light) {
        WindowInsetsController controller = window.getInsetsController();
        if (controller == null) {
            return;
        }
        if (light) {
            SystemBarsHelper.setLightNavigationBars(controller);
        } else {
            SystemBarsHelper.clearLightNavigationBars(controller);
        }
    }

    /** Dark status bar icons when light is true. */
    @Override
    public void b(boolean light) {
        WindowInsetsController controller = window.getInsetsController();
        if (controller == null) {
            return;
        }
        if (light) {
            SystemBarsHelper.setLightStatusBars(controller);
        } else {
            SystemBarsHelper.clearLightStatusBars(controller);
        }
    }
}
