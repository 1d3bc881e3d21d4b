package replies;

/** The details of one smart reply request in a log event: latency, result code and model. */
public final class ReplyOptions {

    public final Object details;

    public ReplyOptions(Object details) {
        this.details = details;
    }
}
