package naming;

/** The name of a declaration. */
public interface Name {
}
