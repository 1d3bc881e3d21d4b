package screen;

import model.ClassDescriptor;

/** Resolves class declarations to the classes of the module being looked at. */
public interface ChatScreen {
    /** The resolved class, or null when the module has none for it. */
    ClassDescriptor resolveClass(ClassDescriptor descriptor);
}
