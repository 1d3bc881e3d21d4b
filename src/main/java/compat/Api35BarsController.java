package compat;

import android.view.Window;

/** From Android 15 the bars are always drawn edge to edge; their icons are set as on Android 11. */
public final class Api35BarsController extends Api30BarsController {
    public Api35BarsController(Window window) {
        super(window);
    }
}
