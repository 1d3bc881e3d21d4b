package tasks;

import android.content.Context;

import components.ComponentFactory;

import options.OptionSet;

/** A task bound to a context, with the factory that builds its work and the options it runs with. */
public final class ContextTask {

    public final int kind;
    public final Context context;
    public final ComponentFactory factory;
    public final OptionSet options;
    public final boolean started;

    public ContextTask(int kind, Context context, ComponentFactory factory, OptionSet options, boolean started) {
        this.kind = kind;
        this.context = context;
        this.factory = factory;
        this.options = options;
        this.started = started;
    }
}
