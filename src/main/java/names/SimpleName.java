package names;

/** A simple name of a declaration, such as "value". */
public final class SimpleName {

    public final String name;

    public SimpleName(String name) {
        this.name = name;
    }

    public String asString() {
        return name;
    }
}
