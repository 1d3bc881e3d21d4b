package q0;

/** A compiled statement of a database; a() executes it. */
public interface i_2 {
    void a();
}
