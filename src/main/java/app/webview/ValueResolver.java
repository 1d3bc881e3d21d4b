package app.webview;

/** Gives the value that follows a completed task. */
public interface ValueResolver {
    Object resolve(PackTask task) throws Exception;
}
