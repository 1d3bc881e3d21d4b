package androidx.emoji2.text;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.net.URLConnection;

/**
 * Holds the context (a) that asset and component loaders read from.
 */
public final class o {
    public final Context a;

    public o(Context context) {
        this.a = context;
    }

    /**
     * The MIME type for a path by its extension; .svgz is served as SVG once gunzipped. An
     * unknown extension gives text/plain.
     */
    public static String c(String path) {
        if (path.endsWith(".svgz")) {
            return "image/svg+xml";
        }
        if (path.endsWith(".js") || path.endsWith(".mjs")) {
            return "application/javascript";
        }
        if (path.endsWith(".wasm")) {
            return "application/wasm";
        }
        String type = URLConnection.guessContentTypeFromName(path);
        if (type == null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
            }
        }
        return type == null ? "text/plain" : type;
    }
}
