package model;

/** A unit of registration work that a registration is made of. */
public interface Task {
}
