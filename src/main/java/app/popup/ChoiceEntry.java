package app.popup;

/** One open list of a choice popup together with the controller that fills it. */
public final class ChoiceEntry {

    /** Fills a list; a pinned list keeps its place when the layout changes. */
    public abstract static class Controller {
        public boolean pinned;

        public abstract void refresh();
    }

    public final Controller controller;

    public ChoiceEntry(Controller controller) {
        this.controller = controller;
    }
}
