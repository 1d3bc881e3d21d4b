package core;

/** Where a WebViewAdapter of kind 21 is hosted. */
public interface Host {
}
