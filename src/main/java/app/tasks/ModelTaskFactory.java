package app.tasks;

import app.installs.BarcodeDetectorHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Gives the version of the helper's library from its bundled properties file. */
public final class ModelTaskFactory implements java.util.concurrent.Callable<String> {

    public final BarcodeDetectorHelper helper;
    public final int kind;

    public ModelTaskFactory(BarcodeDetectorHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public String call() throws IOException {
        String resource = "/" + helper.modelName + ".properties";
        try (InputStream in = ModelTaskFactory.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("No version file " + resource);
            }
            Properties properties = new Properties();
            properties.load(in);
            String version = properties.getProperty("version");
            if (version == null) {
                throw new IOException("No version in " + resource);
            }
            return version;
        }
    }
}
