package oblanex.session;

/** A step run by the pack manager under its lock; c runs it. */
public interface y0_2 {
    Object c();
}
