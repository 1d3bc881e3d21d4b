// Stand-in for Play Core's update options (AppUpdateOptions): the update type, 0 flexible and 1
// immediate.
package playupdate;

public class UpdateOptions {

    public final int type;

    public UpdateOptions(int type) {
        this.type = type;
    }
}
