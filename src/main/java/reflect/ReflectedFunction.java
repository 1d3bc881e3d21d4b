package reflect;

/** A function seen through reflection. */
public interface ReflectedFunction {
}
