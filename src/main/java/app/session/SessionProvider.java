package app.session;

/** Provides the session a background sync of a mini app runs in; kind picks the app's kind. */
public final class SessionProvider {

    public final int kind;

    public SessionProvider(int kind) {
        this.kind = kind;
    }
}
