package tables;

import java.util.List;

/** The types a class's metadata refers to by index. */
public final class TypeTable {

    public final List types;

    public TypeTable(List types) {
        this.types = types;
    }
}
