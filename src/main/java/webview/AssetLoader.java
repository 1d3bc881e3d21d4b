package webview;

import android.content.Context;

import androidx.emoji2.text.o;

/** Serves files from the app's assets; helper holds the context they are read through. */
public final class AssetLoader {

    public final o helper;

    public AssetLoader(Context context) {
        this.helper = new o(context);
    }
}
