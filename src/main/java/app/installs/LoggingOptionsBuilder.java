package app.installs;

/** Builds MLKitLoggingOptions; initBits marks the set properties (1 libraryName, 2 event type). */
public final class LoggingOptionsBuilder {

    public String libraryName;
    public int firelogEventType;
    public byte initBits;

    public MLKitLoggingOptions build() {
        if (initBits != 3 || libraryName == null) {
            throw new IllegalStateException("Missing required properties of MLKitLoggingOptions");
        }
        return new MLKitLoggingOptions(libraryName, firelogEventType);
    }
}
