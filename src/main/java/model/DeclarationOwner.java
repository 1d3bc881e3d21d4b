package model;

/** The declaration that contains another one. */
public interface DeclarationOwner {
}
