package model;

/** A declaration that can be the subject of a type: a class or a type parameter. */
public interface ClassifierDescriptor {
    /** The declaration this one was made from, or itself. */
    ClassifierDescriptor getOriginal();
}
