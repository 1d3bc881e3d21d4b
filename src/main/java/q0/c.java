package q0;

/** A database the invalidation tracker works in: J() tells whether a transaction is open; c(), N() and i() begin, mark successful and end one. */
public interface c {
    boolean J();

    void c();

    void N();

    void i();
}
