package p0;

/** Observes the events of the component it is registered with. */
public interface d_2 {
    void c(c event);
}
