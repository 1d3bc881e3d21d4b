// Stand-in for Play Core's update information (AppUpdateInfo). The stand-in UpdateManager never
// hands one out; availability 1 means no update, and no update type is allowed.
package playupdate;

public class UpdateInfo {

    public final int availability;
    /** The status of an update already being installed; 0 (unknown) while none is. */
    public int installStatus;

    public UpdateInfo(int availability) {
        this.availability = availability;
    }

    /** The intent that starts an update of these options: none, no update is allowed here. */
    public Object intentFor(UpdateOptions options) {
        return null;
    }
}
