package graph;

import android.content.Context;

import inject.CachedValue;

/** The transport runtime of the application: the core graph plus what needs the Context. */
public final class AppGraph {

    public final Context context;
    public final Repository repository;
    public final CoreGraph core;
    public final CachedValue sources;
    public final SettingsModule settings;
    public final NetworkModule network;
    public final CachedValue language;
    public final CachedValue callback;
    public final SchedulerModule scheduler;

    public AppGraph(Context context, Repository repository, CoreGraph core, CachedValue sources, SettingsModule settings, NetworkModule network, CachedValue language, CachedValue callback, SchedulerModule scheduler) {
        this.context = context;
        this.repository = repository;
        this.core = core;
        this.sources = sources;
        this.settings = settings;
        this.network = network;
        this.language = language;
        this.callback = callback;
        this.scheduler = scheduler;
    }
}
