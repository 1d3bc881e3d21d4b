package oblanex.session;

/** Something held while work runs and let go afterwards. */
public interface Releasable {
    void release();
}
