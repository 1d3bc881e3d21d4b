package remote;

import metrics.ModelType;
import metrics.Source;

/** The model of a download event: its hash, source, path and type. */
public final class ModelDescriptor {

    public String hash;
    public Source source;
    public String path;
    public ModelType type;
}
