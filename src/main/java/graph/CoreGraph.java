package graph;

import inject.CachedValue;

/** The parts of the transport runtime that do not need a Context. */
public final class CoreGraph {

    public final Repository repository;
    public final CachedValue sources;
    public final CacheModule cache;
    public final StorageModule storage;
    public final ParserModule parser;
    public final LoggerModule logger;
    public final RegistryModule registry;
    public final SessionModule session;
    public final ExecutorModule executor;

    public CoreGraph(Repository repository, CachedValue sources, CacheModule cache, StorageModule storage, ParserModule parser, LoggerModule logger, RegistryModule registry, SessionModule session, ExecutorModule executor) {
        this.repository = repository;
        this.sources = sources;
        this.cache = cache;
        this.storage = storage;
        this.parser = parser;
        this.logger = logger;
        this.registry = registry;
        this.session = session;
        this.executor = executor;
    }
}
