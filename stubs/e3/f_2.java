// Stand-in for the Play services success listener (obfuscated e3.f_2): l gets the task's result.
package e3;

import app.webview.ActionCallback;

public interface f_2 extends ActionCallback {
    void l(Object result);

    @Override
    default void onSuccess(Object result) {
        l(result);
    }
}
