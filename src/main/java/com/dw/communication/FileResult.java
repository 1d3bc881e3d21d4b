package com.dw.communication;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Callable;

import remote.FetchStats;
import remote.RemoteConfig;
import remote.RemoteConfigClient;
import remote.StoredConfig;

/**
 * One attempt to fetch ML Kit's remote config with an installation token. On success, result
 * holds the config and response what is saved of it. The remote config service is not available
 * here, so an attempt fails like a connection that could not be made and Retries tries again.
 */
public final class FileResult implements Callable<Boolean> {
    public final RemoteConfigClient client;
    public final String token;
    public final Date now;
    public final FetchStats stats;
    public final int kind;
    public RemoteConfig result;
    public StoredConfig response;

    public FileResult(RemoteConfigClient client, String token, Date now, FetchStats stats, int kind) {
        this.client = client;
        this.token = token;
        this.now = now;
        this.stats = stats;
        this.kind = kind;
    }

    @Override
    public Boolean call() throws IOException {
        throw new IOException("The remote config service is not available.");
    }
}
