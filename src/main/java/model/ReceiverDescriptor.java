package model;

/** The receiver parameter of a declaration. */
public interface ReceiverDescriptor {
}
