package reflection;

/** The property a delegate is read for. */
public interface PropertyHandle {
}
