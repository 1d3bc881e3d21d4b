package kinds;

/** What kind of model a record describes. */
public final class MessageKind {
}
