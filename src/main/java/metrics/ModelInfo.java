package metrics;

import remote.ModelDescriptor;

/** The model part of a download event. */
public final class ModelInfo {

    public final ModelDescriptor descriptor;

    public ModelInfo(ModelDescriptor descriptor) {
        this.descriptor = descriptor;
    }
}
