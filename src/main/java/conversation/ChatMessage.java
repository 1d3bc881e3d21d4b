package conversation;

/** One message of the conversation that replies are suggested for. */
public final class ChatMessage {
    /** The user id of messages this device's user sent. */
    public static final String LOCAL_USER = "";

    public final long timestamp;
    public final String text;
    public final String userId;
    public final boolean local;

    public ChatMessage(long timestamp, String text, String userId, boolean local) {
        this.timestamp = timestamp;
        this.text = text;
        this.userId = userId;
        this.local = local;
    }
}
