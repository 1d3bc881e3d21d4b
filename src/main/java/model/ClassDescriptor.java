package model;

/** A class declaration. */
public interface ClassDescriptor extends ClassifierDescriptor {
    TypeConstructor getTypeConstructor();

    /** What the types of a class are built from; gives its supertypes. */
    interface TypeConstructor {
        /** The supertypes, each a TableSource. */
        Iterable getSupertypes();
    }
}
