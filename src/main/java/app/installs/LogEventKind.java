package app.installs;

/** The kinds of logged events. */
public enum LogEventKind {
    INSTALLATION_ID_INIT,
    INSTALLATION_ID_REGISTER_NEW_ID,
    INSTALLATION_ID_REFRESH_TEMPORARY_TOKEN,
    ON_DEVICE_SMART_REPLY_BLACKLIST_UPDATE
}
