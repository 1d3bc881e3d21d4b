package reflect;

/** A property seen through reflection. */
public interface ReflectedProperty {
}
