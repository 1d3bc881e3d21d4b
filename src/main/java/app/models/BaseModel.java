package app.models;

/** A downloadable model, named by its model name. */
public abstract class BaseModel {

    public abstract String getModelName();
}
