package app.core;

/** The app instance a translator's components belong to. */
public final class AppHandle {
}
