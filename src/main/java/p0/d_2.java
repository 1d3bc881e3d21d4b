package p0;

/** Observes the events of the component it is registered with, under the name a gives. */
public interface d_2 {
    /** The name this observer goes by, or null. */
    String a();

    void c(c event);
}
