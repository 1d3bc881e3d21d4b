package common;

/** A named log channel that event and metric records are written under. */
public final class Logger {
    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }
}
