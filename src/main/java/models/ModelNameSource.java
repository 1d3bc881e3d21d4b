package models;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Names the version of a component for the logs: the "version" property of the component's
 * "<name>.properties" resource, or UNKNOWN when it has none. Each answer is kept.
 */
public final class ModelNameSource {

    public static final ModelNameSource resolver = new ModelNameSource();

    private final HashMap<String, String> versions = new HashMap<>();

    private ModelNameSource() {
    }

    public synchronized String resolve(String name) {
        if (name == null || name.isEmpty()) {
            return "UNKNOWN";
        }
        String version = versions.get(name);
        if (version == null) {
            version = read(name);
            versions.put(name, version);
        }
        return version;
    }

    private static String read(String name) {
        try (InputStream input = ModelNameSource.class.getResourceAsStream("/" + name + ".properties")) {
            if (input == null) {
                return "UNKNOWN";
            }
            Properties properties = new Properties();
            properties.load(input);
            return properties.getProperty("version", "UNKNOWN");
        } catch (IOException e) {
            return "UNKNOWN";
        }
    }
}
