package source;

import model.ClassifierDescriptor;

/** A type: made by a constructor that may name its declaration. */
public interface TableSource {
    Constructor getConstructor();

    /** The constructor of a type. */
    interface Constructor {
        /** The declaration of the type, or null when it has none. */
        ClassifierDescriptor getDeclaration();
    }
}
