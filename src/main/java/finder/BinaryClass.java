package finder;

/** A compiled class as a class finder finds it. */
public interface BinaryClass {
}
