package app.widget;

/** The filter of a popup list; apply shows the list filtered anew unless it is locked. */
public abstract class FilterState {

    public boolean locked;

    public abstract void apply();
}
