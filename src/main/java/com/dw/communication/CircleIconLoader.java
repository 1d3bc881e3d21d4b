package com.dw.communication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a group icon off the UI thread and shows it, unless the view has since been given
 * another URL. Any failure keeps the placeholder.
 */
public final class CircleIconLoader implements Runnable {
    public static final int MAX_BYTES = 2 * 1024 * 1024;

    public final ImageView iconView;
    public final String url;

    public CircleIconLoader(ImageView iconView, String url) {
        this.iconView = iconView;
        this.url = url;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() / 100 != 2) return;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream input = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // Icons over 2 MB are not shown.
                    if (bytes.size() + read > MAX_BYTES) return;
                    bytes.write(buffer, 0, read);
                }
            }
            final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
            if (bitmap == null) return;
            iconView.post(() -> {
                if (url.equals(iconView.getTag())) iconView.setImageBitmap(bitmap);
            });
        } catch (Exception ignored) {
            // The placeholder stays.
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
