package x1;

/** A section of work run under the event store's lock; b() does it and gives its result. */
public interface b_2 {
    Object b();
}
