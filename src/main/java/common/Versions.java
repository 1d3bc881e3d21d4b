package common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The versions of the SDK libraries, by library name: each is the "version" entry of the
 * library's "<name>.properties" resource, or "UNKNOWN" when there is none. Looked up once per name.
 */
public final class Versions {

    public static final Versions INSTANCE = new Versions();

    public final ConcurrentHashMap<String, String> versions = new ConcurrentHashMap<>();

    public String lookup(String libraryName) {
        return versions.computeIfAbsent(libraryName, name -> {
            try (InputStream in = Versions.class.getResourceAsStream("/" + name + ".properties")) {
                if (in != null) {
                    Properties properties = new Properties();
                    properties.load(in);
                    String version = properties.getProperty("version");
                    if (version != null) {
                        return version;
                    }
                }
            } catch (IOException ignored) {
                // An unreadable resource counts as no version.
            }
            return "UNKNOWN";
        });
    }
}
