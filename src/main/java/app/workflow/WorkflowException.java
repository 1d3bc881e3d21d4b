/*
 * Checked exception for workflow failures, built from a message, a cause, or both.
 */
package app.workflow;

public final class WorkflowException extends Exception {

    public WorkflowException(String message) {
        super(message);
    }

    public WorkflowException(String message, Throwable cause) {
        super(message, cause);
    }

    public WorkflowException(Throwable cause) {
        super(cause);
    }

}
