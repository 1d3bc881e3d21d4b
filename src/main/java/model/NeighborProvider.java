package model;

/** The neighbours of a node in a graph walk, such as the supertypes of a class. */
public interface NeighborProvider {
    Iterable getNeighbors(Object node);
}
