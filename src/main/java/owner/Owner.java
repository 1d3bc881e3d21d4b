package owner;

/** The holder of a header list that is built up before the response is made. */
public final class Owner {
}
