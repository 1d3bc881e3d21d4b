package cct;

import android.os.Build;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import backend.TransportBackend;
import clock.Clock;
import transport.EventRecord;

/** The log backend: where batches go, the clocks that stamp them, and the device details each event carries. */
public final class CctBackend implements TransportBackend {

    public final URL endpoint;
    public final Clock wallClock;
    public final Clock uptimeClock;

    public CctBackend(URL endpoint, Clock wallClock, Clock uptimeClock) {
        this.endpoint = endpoint;
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
    }

    /** The url of an endpoint text; a malformed one is an IllegalArgumentException. */
    public static URL parseUrl(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid url: " + url, e);
        }
    }

    /** The event with the device details that the upload reads from its metadata. */
    public EventRecord decorate(EventRecord event) {
        Map<String, String> metadata = new HashMap<>(event.metadata);
        metadata.put("sdk-version", String.valueOf(Build.VERSION.SDK_INT));
        metadata.put("model", Build.MODEL);
        metadata.put("hardware", Build.HARDWARE);
        metadata.put("device", Build.DEVICE);
        metadata.put("product", Build.PRODUCT);
        metadata.put("os-uild", Build.ID);
        metadata.put("manufacturer", Build.MANUFACTURER);
        metadata.put("fingerprint", Build.FINGERPRINT);
        metadata.put("tz-offset", String.valueOf(TimeZone.getDefault().getOffset(wallClock.getTime()) / 1000));
        Locale locale = Locale.getDefault();
        metadata.put("locale", locale.getLanguage());
        metadata.put("country", locale.getCountry());
        return new EventRecord(event.transportName, event.code, event.payload, event.eventMillis, event.uptimeMillis, metadata);
    }
}
