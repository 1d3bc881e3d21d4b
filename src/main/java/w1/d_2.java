package w1;

/** Keeps logged events on the device until they are uploaded. */
public interface d_2 {
}
