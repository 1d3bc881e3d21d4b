package encoding;

import java.util.Map;

/** A named field of an encoded message, with its properties (its tag annotation by type). */
public final class FieldKey {
    public final String name;
    public final Map properties;

    public FieldKey(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof FieldKey)) {
            return false;
        }
        FieldKey that = (FieldKey) other;
        return name.equals(that.name) && properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 1_000_003 ^ properties.hashCode();
    }

    @Override
    public String toString() {
        return "FieldKey{name=" + name + ", properties=" + properties.values() + "}";
    }
}
