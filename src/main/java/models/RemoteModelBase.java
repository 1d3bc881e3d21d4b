package models;

/** A model downloaded from the cloud, known by its name. */
public abstract class RemoteModelBase {

    public final String modelName;

    protected RemoteModelBase(String modelName) {
        this.modelName = modelName;
    }
}
