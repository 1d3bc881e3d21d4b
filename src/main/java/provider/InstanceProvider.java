package provider;

/** Gives an instance of what it provides. */
public interface InstanceProvider {
    Object get();
}
