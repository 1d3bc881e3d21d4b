package substitution;

/** The replacement of type parameters by types. */
public interface TypeSubstitution {
}
