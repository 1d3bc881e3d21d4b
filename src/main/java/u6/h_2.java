package u6;

import java.io.Serializable;

/** The failed outcome of a computation, holding what it threw (h). */
public final class h_2 implements Serializable {

    public final Throwable h;

    public h_2(Throwable h) {
        this.h = h;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof h_2 && h.equals(((h_2) other).h);
    }

    @Override
    public int hashCode() {
        return h.hashCode();
    }

    @Override
    public String toString() {
        return "Failure(" + h + ")";
    }
}
