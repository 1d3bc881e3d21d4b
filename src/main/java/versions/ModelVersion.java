package versions;

/** The version of a model, as its name such as "1.2". */
public final class ModelVersion {

    public final String name;

    public ModelVersion(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
