package app.remote;

/** The emoji support of an edit text: j holds its text watcher. */
public final class r_2 {

    public final Object j;

    public r_2(Object watcher) {
        this.j = watcher;
    }
}
