package remote;

/** The remote config could not be fetched or read. */
public class RemoteConfigException extends Exception {

    public RemoteConfigException(String message) {
        super(message);
    }
}
