package shared;

/** The kind of a logged smart reply event. */
public enum EventName {
    ON_DEVICE_SMART_REPLY_CREATE
}
