package descriptors;

import names.SimpleName;

/** A declaration that a deserializer builds members for; it is named. */
public interface DeclarationDescriptor {
    SimpleName getName();
}
