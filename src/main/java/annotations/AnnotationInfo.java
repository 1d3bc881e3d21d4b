package annotations;

/** One annotation on a declaration, as loaded. */
public interface AnnotationInfo {
}
