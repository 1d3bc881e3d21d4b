package kmetadata;

/** A version as major.minor.patch, e.g. 1.4.0. */
public final class KmVersion {

    public final int major;
    public final int minor;
    public final int patch;

    public KmVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
