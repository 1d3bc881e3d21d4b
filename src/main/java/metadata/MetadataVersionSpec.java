package metadata;

/** The metadata version a class lookup asks for, as major.minor.patch. */
public final class MetadataVersionSpec {

    public final int major;
    public final int minor;
    public final int patch;

    public MetadataVersionSpec(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }
}
