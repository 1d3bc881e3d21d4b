package components;

import events.Publisher;

/** The publisher a component gets: limited to the event types that component declared. */
public final class RestrictedPublisher implements Publisher {
}
