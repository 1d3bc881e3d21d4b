package a0;

import e3.q_2;

/**
 * A piece of work that can be called off: i is the task that ends once it is, and B() calls it
 * off. target and kind tell whose work it is.
 */
public final class h_2 {

    public final Object target;
    public final int kind;
    public final q_2 i = new q_2();

    public h_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /** Calls the work off; its task ends cancelled unless it has already ended. */
    public void B() {
        i.p();
    }
}
