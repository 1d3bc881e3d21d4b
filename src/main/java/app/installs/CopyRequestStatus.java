package app.installs;

/** The status of a component copied into a registrar's list; DEFAULT for ordinary ones. */
public final class CopyRequestStatus implements StatusMarker {

    public static final CopyRequestStatus DEFAULT = new CopyRequestStatus();
}
