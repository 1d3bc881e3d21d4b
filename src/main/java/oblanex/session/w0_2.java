package oblanex.session;

/** The session of one pack: c holds its state, c.d the status code (4 completed). */
public final class w0_2 {

    /** The changing state of a session. */
    public static final class State {
        public int d;
    }

    public final String packName;
    public final State c = new State();

    public w0_2(String packName) {
        this.packName = packName;
    }
}
