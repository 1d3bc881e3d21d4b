package visibility;

/** Where a declaration can be seen from. */
public interface Visibility {
}
