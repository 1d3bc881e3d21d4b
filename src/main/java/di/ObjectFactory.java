package di;

/** Creates a new object each time it is asked. */
public interface ObjectFactory {
    Object create();
}
