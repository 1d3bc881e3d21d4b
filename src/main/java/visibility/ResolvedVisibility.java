package visibility;

/** A visibility resolved for a declaration, e.g. public, internal or private-to-this. */
public class ResolvedVisibility implements Visibility {

    public final String name;

    public ResolvedVisibility(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
