package names;

/** The id of a class: its package and its name inside the package, e.g. kotlin/Metadata. */
public final class ClassIdentifier {

    public final String packageName;
    public final String relativeName;

    public ClassIdentifier(String packageName, String relativeName) {
        this.packageName = packageName;
        this.relativeName = relativeName;
    }
}
