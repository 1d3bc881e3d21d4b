package shared;

/** The options part of a log event: its event code, whether it is a test event, its payload. */
public final class ProcessorConfig {

    public final int code;
    public final boolean test;
    public Object processor;

    public ProcessorConfig(int code, boolean test) {
        this.code = code;
        this.test = test;
    }
}
