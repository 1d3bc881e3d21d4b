package descriptors;

import visibility.Visibility;

/** A visibility as the source declares it, e.g. "public" or "private". */
public final class SourceVisibility implements Visibility {

    public final String name;

    public SourceVisibility(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SourceVisibility && ((SourceVisibility) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
