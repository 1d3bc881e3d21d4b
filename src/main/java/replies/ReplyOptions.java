package replies;

import com.dw.communication.TaskHelper;

/** The details of one smart reply request in a log event: latency, result code and model. */
public final class ReplyOptions {

    public final TaskHelper details;

    public ReplyOptions(TaskHelper details) {
        this.details = details;
    }
}
