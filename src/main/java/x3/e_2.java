package x3;

/** The writer that a d_2 encoder writes its value's fields into. */
public interface e_2 {
}
