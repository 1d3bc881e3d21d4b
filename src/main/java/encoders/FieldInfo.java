package encoders;

import java.util.Map;

/** A named field of a proto-encoded message, with its properties (its tag annotation by type). */
public final class FieldInfo {
    public final String name;
    public final Map properties;

    public FieldInfo(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof FieldInfo)) {
            return false;
        }
        FieldInfo that = (FieldInfo) other;
        return name.equals(that.name) && properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 1_000_003 ^ properties.hashCode();
    }
}
