package y1;

/** A clock; h() tells its time in milliseconds. */
public interface a_2 {
    long h();
}
