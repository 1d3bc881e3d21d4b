package replies;

import shared.EventDispatcher;

/** What a smart reply generator is built from: its executor, its model manager and its logger. */
public final class ReplyDependencies {

    /** Gives the executor of the generator through its provider. */
    public static final class Executors {
        public final provider.InstanceProvider provider;

        public Executors(provider.InstanceProvider provider) {
            this.provider = provider;
        }
    }

    public final Executors executors;
    public final ModelManager options;
    public final EventDispatcher logger;

    public ReplyDependencies(Executors executors, ModelManager options, EventDispatcher logger) {
        this.executors = executors;
        this.options = options;
        this.logger = logger;
    }
}
