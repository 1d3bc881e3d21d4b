package deserialization;

/** What every deserialization context of one module shares. */
public interface DeserializationComponents {
}
