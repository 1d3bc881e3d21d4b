package browser;

/** A page shown in the app's in-app browser; route tasks are made for it. */
public final class BrowserPage {
}
