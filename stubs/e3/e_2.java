// Stand-in for the Play services failure listener (obfuscated e3.e_2): h gets the task's failure.
package e3;

import app.webview.FailureListener;

public interface e_2 extends FailureListener {
    void h(Exception failure);

    @Override
    default void onFailure(Exception failure) {
        h(failure);
    }
}
