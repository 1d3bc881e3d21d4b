package sources;

/** Where deserialized declarations come from; describe() names it, or null when it cannot. */
public interface ContainerSource {
    String describe();
}
