/*
 * Keeps a shared set of blocker objects, guarded by synchronizing on lock, that stand for live
 * call screens, a non-normal audio mode and externally reported tokens. Adding a new blocker bumps
 * a counter, cancels any model download in progress and runs every registered listener, while
 * removing one only drops it from the set. Activity lifecycle callbacks move call activities in
 * and out, with placeholder keys bridging a configuration-change restart, and syncTokens maps
 * string ids to blocker objects.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public final class CallLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public static CallLifecycleTracker instance;
    public static final Object mainActivityKey = new Object();
    public static final Object callActivityKey = new Object();
    public static final Object audioModeKey = new Object();
    /**
     * Monitor for the blocker set; its value holds the Set of blockers and timeoutMillis counts
     * each blocker actually added.
     */
    public static final CallbackTask lock = new CallbackTask(3);
    public static final ArrayList listeners = new ArrayList();
    public final LinkedHashMap tokens = new LinkedHashMap();

    public CallLifecycleTracker(Application application) {
        application.registerActivityLifecycleCallbacks(this);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AudioManager audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    // A call-like audio mode already in effect when the tracker is built is
                    // counted here, apart from later mode changes reported to the listener.
                    if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                        addBlocker(audioModeKey);
                    }
                    AudioManager.OnModeChangedListener listener = new AudioModeListener();
                    audioManager.addOnModeChangedListener(application.getMainExecutor(), listener);
                }
            }
        } catch (RuntimeException ignored) {
        }
    }

    public static void addBlocker(Object blocker) {
        synchronized (lock) {
            // A blocker already present returns here, so a duplicate neither bumps the counter nor
            // cancels a download or wakes listeners.
            if (!((Set) lock.value).add(blocker)) {
                return;
            }
            lock.timeoutMillis += 1L;
        }

        // Cancel any in-flight model download immediately
        ConnectionState downloader = (ConnectionState) VoiceModelManager.cachedModel.get();
        if (downloader != null) {
            downloader.cancelled = true;
            HttpURLConnection connection = downloader.connection;
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Listeners run on a copy, so one that adds or removes listeners while running does not
        // break the loop.
        for (Object listener : new ArrayList(listeners)) {
            ((Runnable) listener).run();
        }
    }

    public static void onCallActivitySeen(Activity activity) {
        if (!(activity instanceof CallActivity) && !(activity instanceof IncomingCallActivity)) {
            return;
        }
        // Adding the activity before dropping the two keys keeps at least this blocker in the set
        // the whole time.
        addBlocker(activity);
        removeBlocker(mainActivityKey);
        removeBlocker(callActivityKey);
    }

    public static void syncTokens(Set tokenIds) {
        if (instance == null) {
            return;
        }

        // Example: stored ids {a, b} and input {b, c} add a fresh blocker for c, leave b alone
        // and, in the second loop, remove a.
        for (Object token : tokenIds) {
            String tokenKey = (String) token;
            if (instance.tokens.get(tokenKey) == null) {
                Object blocker = new Object();
                instance.tokens.put(tokenKey, blocker);
                addBlocker(blocker);
            }
        }

        // Keys are copied because removing map entries while iterating the live key view would
        // throw.
        for (Object token : new ArrayList(instance.tokens.keySet())) {
            String tokenKey = (String) token;
            if (!tokenIds.contains(tokenKey)) {
                Object blocker = instance.tokens.remove(tokenKey);
                removeBlocker(blocker);
            }
        }
    }

    public static void removeBlocker(Object blocker) {
        synchronized (lock) {
            ((Set) lock.value).remove(blocker);
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onCallActivitySeen(activity);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // A call activity torn down for a configuration change is replaced by callActivityKey
        // before its own blocker goes, and the recreated activity clears that key through
        // onCallActivitySeen.
        if (
                (activity instanceof CallActivity || activity instanceof IncomingCallActivity)
                        && activity.isChangingConfigurations()
        ) {
            addBlocker(callActivityKey);
        }
        removeBlocker(activity);
    }

    @Override
    public final void onActivityPaused(Activity activity) {}

    @Override
    public final void onActivityResumed(Activity activity) {
        onCallActivitySeen(activity);
        if (activity instanceof MainActivity) {
            removeBlocker(mainActivityKey);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public final void onActivityStarted(Activity activity) {
        onCallActivitySeen(activity);
    }

    @Override
    public final void onActivityStopped(Activity activity) {}
}
