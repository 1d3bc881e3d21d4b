package processing;

/** Names one start of a piece of background work, so that it can be stopped again. */
public final class StartStopToken {
}
