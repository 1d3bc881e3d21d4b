package replies;

import java.util.HashMap;

import k5.f_2;

/**
 * The smart reply model component: holds the backend that runs the model, and one model runtime
 * per language, made when a language is first asked for. A generator is built only over a
 * manager that has a backend.
 */
public final class ModelManager {

    public final Object config;
    private final HashMap<String, f_2> runtimes = new HashMap<>();

    public ModelManager(Object config) {
        this.config = config;
    }

    /** The model runtime of the language; the same one for every request in it. */
    public synchronized f_2 G0(String languageCode) {
        f_2 runtime = runtimes.get(languageCode);
        if (runtime == null) {
            runtime = new f_2();
            runtimes.put(languageCode, runtime);
        }
        return runtime;
    }
}
