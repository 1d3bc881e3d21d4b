// Stand-in for ML Kit's translate model manager (obfuscated c5.d_2). The on-device translation
// models cannot be had here: none is downloaded, none is reported as on the device, and a download
// fails, so the callers take their "not available" paths.
package c5;

import java.util.Collections;

import e3.q_2;

public final class d_2 {

    /** The translate models on this device: none. */
    public q_2 a() {
        q_2 task = new q_2();
        task.setResult(Collections.emptySet());
        return task;
    }

    /** Whether the model is on this device: never. */
    public q_2 b(l5.b_2 model) {
        q_2 task = new q_2();
        task.setResult(Boolean.FALSE);
        return task;
    }

    /** Downloads a model: fails, no model can be fetched here. */
    public q_2 c(l5.b_2 model, a5.b_2 conditions) {
        q_2 task = new q_2();
        task.setException(new IllegalStateException("On-device translation models are not available."));
        return task;
    }
}
