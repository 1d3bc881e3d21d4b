package replies;

/**
 * The smart reply model component: holds the backend that runs the model. A generator is built
 * only over a manager that has one.
 */
public final class ModelManager {

    public final Object config;

    public ModelManager(Object config) {
        this.config = config;
    }
}
