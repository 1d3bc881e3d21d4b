package metadata;

import java.util.List;

/** The version requirements of a class's metadata, by index. */
public final class VersionRequirementTable {

    public final List requirements;

    public VersionRequirementTable(List requirements) {
        this.requirements = requirements;
    }
}
