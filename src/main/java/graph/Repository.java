package graph;

/** One part of the transport graph that a CachedValue gives to CoreGraph or AppGraph. */
public interface Repository {
}
