package webkit;

/** One place where the WebView's start-up ran; start-up results only count them. */
public final class StartUpLocation {
}
