package descriptors;

/** The module whose classes a resolver looks up. */
public interface ModuleInfo {
}
