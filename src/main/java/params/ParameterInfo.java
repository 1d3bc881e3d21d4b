package params;

/** A parameter of an annotation class, as its arguments are matched against it. */
public interface ParameterInfo {
}
