package replies;

import app.async.DialogTask;
import app.async.ExecutorProvider;

import backends.ReplyBackend;

/**
 * The factories of the smart reply components, by kind: MODEL_MANAGER builds the model manager
 * over the registered reply backend, GENERATOR the generator component over that manager.
 */
public final class RegistrarFactories {

    public static final RegistrarFactories MODEL_MANAGER = new RegistrarFactories(0);
    public static final RegistrarFactories GENERATOR = new RegistrarFactories(1);

    public final int kind;

    private RegistrarFactories(int kind) {
        this.kind = kind;
    }

    public Object create(DialogTask components) {
        if (kind == 0) {
            return new ModelManager(components.get(ReplyBackend.class));
        }
        return new GeneratorFactory((ModelManager) components.get(ModelManager.class), (ExecutorProvider) components.get(ExecutorProvider.class));
    }
}
