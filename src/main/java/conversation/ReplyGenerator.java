package conversation;

import java.util.ArrayList;

import app.webview.OptionalTask;

/** Suggests short replies to the last messages of a conversation. */
public interface ReplyGenerator {
    /** The suggestions for messages (ChatMessage, oldest first), once they are worked out. */
    OptionalTask g(ArrayList messages);

    void close();
}
