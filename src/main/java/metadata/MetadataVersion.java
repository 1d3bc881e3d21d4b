package metadata;

/** The version of the metadata a class was written with, as major.minor. */
public final class MetadataVersion {

    public final int major;
    public final int minor;

    public MetadataVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }
}
