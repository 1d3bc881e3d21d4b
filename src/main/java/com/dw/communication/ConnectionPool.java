package com.dw.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Opens plain HttpURLConnections for the request kind it was made for; the caller sets method,
 * headers and timeouts.
 */
public final class ConnectionPool implements ConnectionFactory {
    public final int kind;

    public ConnectionPool(int kind) {
        this.kind = kind;
    }

    /**
     * Cloud reply suggestions for a conversation. This build knows no cloud reply endpoint, so it
     * has none to offer: the answer is always empty, which the caller treats as "no suggestions".
     */
    public static java.util.ArrayList<String> requestCloudReplies(String conversationText, java.util.ArrayList history) {
        return new java.util.ArrayList<>();
    }

    @Override
    public HttpURLConnection open(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Sends one request and reads the whole reply, error replies included. The result carries the
     * HTTP status as versionCode, the content type as packName, the announced length as version and the body bytes as target. A body longer than maxBytes fails
     * with an IOException rather than being cut short; redirects are not followed.
     */
    public PackCompleteTask execute(String url, String method, Map<String, String> headers, byte[] body, int maxBytes)
            throws IOException {
        HttpURLConnection connection = open(new URL(url));
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(false);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(body);
                }
            }
            int status = connection.getResponseCode();
            InputStream stream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            if (stream != null) {
                try (InputStream input = stream) {
                    byte[] chunk = new byte[8192];
                    int read;
                    while ((read = input.read(chunk)) != -1) {
                        if (received.size() + read > Math.max(0, maxBytes)) {
                            throw new IOException("The response is larger than expected.");
                        }
                        received.write(chunk, 0, read);
                    }
                }
            }
            return new PackCompleteTask(status, connection.getContentType(), connection.getContentLengthLong(), received.toByteArray());
        } finally {
            connection.disconnect();
        }
    }
}
