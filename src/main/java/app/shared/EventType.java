package app.shared;

/** The kinds of logged translation events. */
public enum EventType {
    ON_DEVICE_TRANSLATOR_CREATE,
    ON_DEVICE_TRANSLATOR_TRANSLATE,
    REMOTE_CONFIG_ACTIVATE
}
