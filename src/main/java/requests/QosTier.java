package requests;

/** How urgently a log request is to be handled. */
public enum QosTier {
    DEFAULT
}
