package errors;

/** A component asked for a dependency it did not declare, or one that cannot be had. */
public class DependencyException extends RuntimeException {

    public DependencyException(String message) {
        super(message);
    }
}
