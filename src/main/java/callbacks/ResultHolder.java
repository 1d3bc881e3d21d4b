package callbacks;

import java.util.function.BiConsumer;

/** Waits for a result by id: consumer gets the id and what was matched to it. */
public final class ResultHolder {
    public final BiConsumer consumer;

    public ResultHolder(BiConsumer consumer) {
        this.consumer = consumer;
    }
}
