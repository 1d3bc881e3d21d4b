package net;

import com.dw.communication.StreamUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a whole response body into memory. A body over maxBytes throws; a status outside 2xx
 * gives null.
 */
public final class HttpFetcher {

    private HttpFetcher() {
    }

    /** The body at url, read with the usual 12 s connect and read timeouts. */
    public static byte[] fetchBytes(int maxBytes, String url) throws IOException {
        return download(maxBytes, 12000L, url);
    }

    /** The body at url; timeoutMs bounds the connect and each read. */
    public static byte[] download(long maxBytes, long timeoutMs, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int timeout = (int) Math.max(1L, Math.min(Integer.MAX_VALUE, timeoutMs));
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("User-Agent", "DW-Eagle-Communicator-Android");
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                return null;
            }
            long length = connection.getContentLengthLong();
            if (length > maxBytes) {
                throw new IOException("Download exceeds the size limit.");
            }
            return StreamUtils.readLimited(connection.getInputStream(), (int) Math.min(Integer.MAX_VALUE, maxBytes));
        } finally {
            connection.disconnect();
        }
    }
}
