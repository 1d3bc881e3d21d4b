package annotations;

/** The annotations on a declaration. */
public interface Annotations {

    boolean isEmpty();
}
