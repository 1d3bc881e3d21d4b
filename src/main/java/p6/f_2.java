package p6;

/** Holds the listener (c) that hears when a boolean state of its owner changes. */
public final class f_2 {

    /** Hears the new value of a boolean state. */
    public interface Flag {
        void g(boolean value);
    }

    public final Flag c;

    public f_2(Flag listener) {
        this.c = listener;
    }
}
