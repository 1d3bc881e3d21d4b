package app.web;

/** The client whose start-up warms the WebView. */
public final class HttpClient {
}
