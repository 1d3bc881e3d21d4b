package common;

import com.dw.communication.ConnectionOpener2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens the update check (mode 6) and update download (mode 5) connections as plain HttpURLConnections. */
public final class ValueProvider implements ConnectionOpener2 {
    public final int mode;

    public ValueProvider(int mode) {
        this.mode = mode;
    }

    @Override
    public HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
