package scopes;

/** The declaration a resolution scope belongs to. */
public interface ScopeOwner {
}
