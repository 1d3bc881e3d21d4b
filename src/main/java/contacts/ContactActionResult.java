package contacts;

/**
 * The outcome of an account or contact request, handed from the worker thread to the screen.
 * success tells whether it went through; message is the text to show (an error, or a
 * confirmation); value is what the request gave back (the signed-in session, the contact, the
 * leaderboard data), null when it failed.
 */
public final class ContactActionResult {
    public final boolean success;
    public final Object message;
    public final Object value;
    public final int kind;

    /**
     * Account requests (kind 3) and the mini-app calls pass the message first and the value
     * second; contact requests (kind 1) pass the contact first and the error second.
     */
    public ContactActionResult(Object first, Object second, boolean success, int kind) {
        this.success = success;
        this.kind = kind;
        if (kind == 1) {
            this.value = first;
            this.message = second;
        } else {
            this.message = first;
            this.value = second;
        }
    }

    public ContactActionResult(String message, Object value, boolean success) {
        this(message, value, success, 0);
    }
}
