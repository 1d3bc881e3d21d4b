package p1;

/** Where a transport's events go: its backend, the priority of its uploads and the backend's extras. */
public final class j_2 {

    public final String backendName;
    public final byte[] extras;
    public final int priority;

    public j_2(String backendName, byte[] extras, int priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }
}
