package app.installs;

/** A generated installation id. */
public final class InstallationId {

    public final String id;

    public InstallationId(String id) {
        this.id = id;
    }
}
