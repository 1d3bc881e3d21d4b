/*
 * Shares one set of translation components per backend configuration across activities. obtain
 * builds a key from the backend client's settings and reuses the cached components for an equal
 * SessionKey, or builds and caches them the first time. It returns a new lease either way. All
 * reads and writes of the static map, and the counter update, happen under the shared lock, so
 * concurrent callers with equal keys get the same components.
 */
package com.dw.communication;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import app.remote.BackendClient;

public abstract class SessionPool {

    public static final Object lock = new Object();
    public static final HashMap sessions = new HashMap();

    public static SessionLease obtain(Activity activity, BackendClient backendClient, BackendClient backendClient2) {
        // Only backendClient contributes to the key. backendClient2 is used only when a new engine
        // is built.
        SessionKey key = new SessionKey(
                backendClient.getBackendProvider(),
                backendClient.resolveSupabaseUrl(),
                backendClient.getSupabaseAnonKey(),
                backendClient.getServerUrl(),
                backendClient.getApplicationId(),
                backendClient.getClientKey(),
                backendClient.getRelayUrl(),
                backendClient.getRelayToken()
        );

        SessionComponents components;
        SessionLease lease;
        synchronized (lock) {
            components = (SessionComponents) sessions.get(key);

            if (components == null) {
                // The components are built with the application context, so the cached set does
                // not hold on to the activity.
                Context appContext = activity.getApplicationContext();
                LanguagePackManager packManager = new LanguagePackManager(appContext);
                ModelManager modelManager = new ModelManager(appContext, backendClient);
                ModelSettings premiumModelManager = new ModelSettings(appContext);
                TranslationEngine engine = new TranslationEngine(
                        appContext, backendClient2, backendClient, packManager, modelManager, premiumModelManager);

                components = new SessionComponents(engine, packManager, modelManager, premiumModelManager);
                sessions.put(key, components);
            }

            // The counter rises once per obtain call, whether the components are new or reused.
            components.retryCount++;
            lease = new SessionLease(key, components);
        }

        return lease;
    }
}
