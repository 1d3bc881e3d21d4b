package javaresolve;

/** Finds the declarations of the type parameters that a resolution context can see. */
public interface TypeParameterResolver {
}
