package registry;

/** What a registrar holds for one key. */
public interface ComponentRegistration {
}
