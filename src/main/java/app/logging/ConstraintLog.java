package app.logging;

/** Log tag of the constraint-tracking work. */
public final class ConstraintLog {

    public static final String TAG = "ConstraintTrkngWrkr";

    private ConstraintLog() {
    }
}
