package p0;

/** An event handed to a d_2 observer. */
public final class c {
}
