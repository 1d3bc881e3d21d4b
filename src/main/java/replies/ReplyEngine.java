package replies;

import shared.ProcessorConfig;

/** The smart reply part of a log event, with the options of the request it reports. */
public final class ReplyEngine {

    public final ProcessorConfig config;

    public ReplyEngine(ProcessorConfig config) {
        this.config = config;
    }
}
