package injection;

/** Builds an instance from the providers it was given. */
public interface InstanceFactory {
    Object get();
}
