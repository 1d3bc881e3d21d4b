package events;

/** Publishes events to the subscribers of their type. */
public interface Publisher {
}
