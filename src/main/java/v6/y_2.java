package v6;

/** Finishes building a set: the built set is the builder itself. */
public final class y_2 {

    private y_2() {
    }

    public static w6.i_2 a(w6.i_2 builder) {
        return builder;
    }
}
