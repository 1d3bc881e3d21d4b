package wiring;

/** A reference to a bound service, through which its object (target) is reached. */
public final class ServiceRef {

    public final Object target;

    public ServiceRef(Object target) {
        this.target = target;
    }
}
