package owners;

/** A declaration that owns type parameters, such as a class or a method. */
public interface ParameterOwner {
}
