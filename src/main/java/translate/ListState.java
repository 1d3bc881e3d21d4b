package translate;

import tasks.CompletionSource;

/**
 * The start of the translator components: taskSource completes once they are set up, and every
 * model check and download is chained after it. They are set up when this is made.
 */
public final class ListState {

    public final CompletionSource taskSource = new CompletionSource();

    public ListState() {
        taskSource.complete(null);
    }
}
