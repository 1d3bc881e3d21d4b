package replies;

import app.async.ExecutorProvider;

/** The smart reply generator component: the model manager and the executors generators run on. */
public final class GeneratorFactory {

    public final ModelManager options;
    public final ExecutorProvider executors;

    public GeneratorFactory(ModelManager options, ExecutorProvider executors) {
        this.options = options;
        this.executors = executors;
    }
}
