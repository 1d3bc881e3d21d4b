package declarations;

import descriptors.DeclarationDescriptor;

/** A declaration that has type parameters of its own (a class, a type alias, a function). */
public interface TypeParameterOwner extends DeclarationDescriptor {
}
