package m7;

/** A property of a class, as handed to a property delegate. */
public interface v_2 {
}
