/*
 * Keeps an ongoing notification up while a signed-in user has background alerts on, and turns
 * server state into user notifications for messages, calls, broadcasts, group join requests and
 * contact invites. onCreate builds the backend clients, the account store and the "dw_alert_state"
 * preferences, and creates the notification channels. onStartCommand stops the service when alerts
 * are off or the session is unusable; otherwise it arms a single-threaded DelayedScheduler,
 * registers a default-network callback and may start an account stream thread. Most sync methods
 * compare the latest server list with ID sets stored in the alert preferences, so an item alerts
 * once, and then prune those sets. requestSyncNow, onStartCommand and onDestroy change the
 * scheduler only while holding its monitor.
 */
package com.dw.communication;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import compat.PermissionCompat;
import app.remote.BackendClient;

public final class MessagePollingService extends Service {
    public static final int NO_FLAGS;
    public volatile boolean running;
    /**
     * Created lazily in onStartCommand and created again whenever it is null or shut down;
     * onDestroy calls shutdownNow and clears it, so a later start builds a fresh executor and
     * scheduler together.
     */
    public ScheduledExecutorService syncExecutor;
    /**
     * Volatile because onDestroy sets it to null; every caller copies it to a local before
     * locking, so it never synchronizes on a null reference.
     */
    public volatile DelayedScheduler pollScheduler;
    public ConnectivityManager connectivityManager;
    /**
     * Used as the request code of the ongoing notification's PendingIntent, and passed again
     * beside that notification.
     */
    private static final int OPEN_APP_REQUEST = 41_000;
    /**
     * Together with the max age this bounds a message's age (now minus its server time) to the
     * range -120000..900000 ms. For example, a message stamped 10 minutes ago (age 600000) can
     * alert, while one stamped 20 minutes ago (age 1200000) cannot.
     */
    private static final long MESSAGE_SYNC_GRACE_MS = 120_000L;
    private static final long MESSAGE_SYNC_MAX_AGE_MS = 15 * 60_000L;
    /**
     * Set by requestSyncNow, and by the first arming in onStartCommand when a wake intent arrives.
     */
    public final AtomicBoolean syncRequested = new AtomicBoolean(false);
    public NetworkChangeCallback networkCallback;
    /**
     * Each stream thread gets its own flag, so stopping one thread cannot be undone by a thread
     * started later with a new flag.
     */
    public AtomicBoolean streamStopFlag;
    public Thread accountStreamThread;
    public volatile long lastSyncTime;
    public volatile long lastWakeTime;
    public volatile long lastMessageSyncTime;
    /**
     * Only syncCallAlerts writes this, at the start of a pass and before the network load.
     */
    public volatile long lastCallSyncTime;
    public volatile long lastBroadcastSyncTime;
    public long lastContactSyncTime;
    public BackendClient callSignalSender;
    public BackendClient relaySignalSender;
    public AccountStore accountStore;
    /**
     * Holds the per-account handled-ID sets, "last_messages", "messages_initialized" and
     * "account"; switchAccount wipes it when the account changes.
     */
    public SharedPreferences alertPrefs;
    public volatile boolean stopping;

    static {
        NO_FLAGS = 0;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        RouteConfig.init(this);
        callSignalSender = new BackendClient(this, 6);
        accountStore = new AccountStore(this);
        relaySignalSender = new BackendClient(callSignalSender);
        // Private preferences that keep alert deduplication state across service restarts.
        alertPrefs = getSharedPreferences("dw_alert_state", MODE_PRIVATE);
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Without a NotificationManager the method returns here, so none of the channels below are
        // created, including the helper channels.
        if (manager == null) return;
        ensureSetup();
        // The id must match the channel used for the ongoing notification in onStartCommand. Low
        // importance keeps that permanent notification quiet.
        NotificationChannel connectionChannel = new NotificationChannel(
                "dw_background_connection", "Eagle Communicator connection",
                NotificationManager.IMPORTANCE_LOW
        );
        ensureSetup();
        connectionChannel.setDescription("Keeps Eagle Communicator message and call alerts active");
        connectionChannel.setShowBadge(false);
        manager.createNotificationChannel(connectionChannel);
        ensureSetup();
        CommunicatorUtils.createNotificationChannels(this);
        ChatUtils.createCallNotificationChannels(this);
    }

    @Override public final IBinder onBind(Intent intent) { return null; }

    @Override public final int onStartCommand(Intent intent, int flags, int startId) {
        // The remote-messaging service type exists only on API 34 and above; older releases get
        // NO_FLAGS.
        int serviceTypes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                ? ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING : NO_FLAGS;
        // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity forward instead of stacking a
        // new one. FLAG_IMMUTABLE together with UPDATE_CURRENT keeps one reusable PendingIntent
        // for this request code.
        PendingIntent openApp = PendingIntent.getActivity(
                this, OPEN_APP_REQUEST, new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        Notification notification = new Notification.Builder(this,
                "dw_background_connection")
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle("Eagle Communicator")
                .setContentText("Message and call alerts are active")
                .setContentIntent(openApp)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setPriority(Notification.PRIORITY_LOW)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .build();
        ensureSetup();
        com.google.android.gms.internal.mlkit_genai_proofreading.ih.a(this, OPEN_APP_REQUEST, notification,
                serviceTypes);
        // The service stops itself if background alerts are disabled, no session is stored, the
        // user is signed out, or the token is null or blank. START_NOT_STICKY keeps the system
        // from recreating it in that state.
        Session session = accountStore.loadSession();
        if (!callSignalSender.isBackgroundAlertsEnabled()
                || session == null
                || !session.signedIn
                || session.sessionToken == null
                || session.sessionToken.trim().isEmpty()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A null intent, which a sticky restart delivers, counts as no wake. A wake is also
        // ignored while previews are paused.
        boolean wakeRequested = intent != null
                && "com.dw.communication.WAKE_ALERTS".equals(intent.getAction())
                && !MainActivity.previewsPaused;
        // This runs on the first start or after onDestroy shut the executor down. A plain start
        // arms the first run with delay 2; a WAKE_ALERTS start first sets syncRequested and then
        // arms with delay 0.
        if (syncExecutor == null || syncExecutor.isShutdown()) {
            syncExecutor = Executors.newSingleThreadScheduledExecutor(
                    new NamedThreadFactory(6));
            pollScheduler = new DelayedScheduler(syncExecutor,
                    new ServiceTaskRunnable(this, 21),
                    new PollingIntervalSupplier(this));
            if (wakeRequested) syncRequested.set(true);
            DelayedScheduler scheduler = pollScheduler;
            long initialDelay = wakeRequested ? 0L : 2L;
            // Only arm the first run if nothing is scheduled or running yet.
            synchronized (scheduler) {
                if (!scheduler.isClosed && !scheduler.isRunning && scheduler.pending == null) {
                    scheduler.schedule(initialDelay);
                }
            }
        } else if (wakeRequested) {
            requestSyncNow();
        }
        // The manager is fetched and assigned inside the condition, so registration happens only
        // once while networkCallback is set.
        if (networkCallback == null && (connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)) != null) {
            networkCallback = new NetworkChangeCallback(this, 1);
            try {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } catch (RuntimeException e) {
                // Clearing the callback lets the next onStartCommand try registration again; the
                // scheduled polling keeps running without it.
                networkCallback = null;
                Log.w("DWAlerts",
                        "Network wake unavailable; timed sync remains active", e);
            }
        }
        // A thread is started only when live push is enabled and no stream thread is alive. As a
        // daemon thread it does not keep the process alive on its own.
        if (relaySignalSender.isLivePushEnabled() && (accountStreamThread == null || !accountStreamThread.isAlive())) {
            streamStopFlag = new AtomicBoolean(false);
            accountStreamThread = new Thread(new DispatchRunnable(this, streamStopFlag, 29),
                    "dw-account-stream");
            accountStreamThread.setDaemon(true);
            accountStreamThread.start();
        }
        // START_STICKY asks the system to restart the service, possibly with a null intent, which
        // the wake check treats as a plain start.
        return START_STICKY;
    }

    @Override public final void onDestroy() {
        // Incrementing the generation under the lock, then cancelling with cancel(false), drops
        // the queued run but does not interrupt a run already executing.
        DelayedScheduler scheduler = pollScheduler;
        if (scheduler != null) {
            synchronized (scheduler) {
                scheduler.isClosed = true;
                // isClosed is set under the scheduler lock, the same lock taken before arming in
                // onStartCommand and requestSyncNow. No run can be armed after this block.
                scheduler.generation += 1L;
                Future future = scheduler.pending;
                if (future != null) future.cancel(false);
                scheduler.pending = null;
            }
        }
        pollScheduler = null;
        if (connectivityManager != null && networkCallback != null) {
            // Unregistration errors are ignored because the callback reference is discarded either
            // way.
            try { connectivityManager.unregisterNetworkCallback(networkCallback); }
            catch (RuntimeException ignored) { }
        }
        networkCallback = null;
        connectivityManager = null;
        // shutdownNow also interrupts any task currently on the executor thread.
        if (syncExecutor != null) { syncExecutor.shutdownNow(); syncExecutor = null; }
        running = false;
        // The stop flag is set before the interrupt, so the stream thread can see either signal.
        if (streamStopFlag != null) streamStopFlag.set(true);
        if (accountStreamThread != null) accountStreamThread.interrupt();
        streamStopFlag = null;
        accountStreamThread = null;
        // STOP_FOREGROUND_REMOVE also removes the ongoing notification.
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    /**
     * The flag is set before the scheduler check, so the request is recorded even when no
     * scheduler exists or it is closed. In those cases nothing is scheduled.
     */
    public final void requestSyncNow() {
        syncRequested.set(true);
        DelayedScheduler scheduled = pollScheduler;
        if (scheduled != null) {
            synchronized (scheduled) {
                if (!scheduled.isClosed) {
                    // A running sync picks the request up when it finishes.
                    if (scheduled.isRunning) {
                        scheduled.isPaused = true;
                    } else {
                        scheduled.schedule(0L);
                    }
                }
            }
        }
    }

    /**
     * When the account differs from the stored one, every alert key is cleared, including the
     * handled sets, "last_messages" and "messages_initialized". The previous account's IDs then
     * cannot suppress or trigger alerts, and syncMessages treats its next pass as a first
     * snapshot. commit() writes synchronously before returning.
     */
    public final void switchAccount(String account) {
        if (!account.equals(alertPrefs.getString("account", ""))) {
            alertPrefs.edit().clear().putString("account", account).commit();
        }
    }

    /**
     * Messages are sent one after another, and only those that ChatUtils.isRetryDue accepts at
     * this time. Each one is marked "sending", its attempt count is incremented, createdAt is
     * reset and its preview is cleared before relaySignalSender.sendMessage is called. Afterwards
     * the state becomes "sent" or "failed" according to result.c.
     */
    public final void sendPendingMessages(Session session, long now) {
        ArrayList<Conversation2> conversations = accountStore.loadConversations();
        boolean changed = false;
        try {
            for (Conversation2 conversation : conversations) {
                for (ChatMessage message : (ArrayList<ChatMessage>) conversation.messages) {
                    if (!ChatUtils.isRetryDue(message, now)) continue;
                    ChatUtils.fillMessageDefaults(message);
                    if (message.body == null || message.body.trim().isEmpty()) {
                        message.body = "";
                    }
                    message.deliveryState = "sending";
                    message.sendAttempts++;
                    message.createdAt = System.currentTimeMillis();
                    message.preview = "";
                    changed = true;

                    androidx.fragment.app.a_2 result = relaySignalSender.sendMessage(
                            conversation, message, session);
                    message.deliveryState = result.c
                            ? "sent" : "failed";
                    String error = (String) result.e;
                    // On failure the preview holds the trimmed result.e text when that is
                    // non-null; a success or a null value leaves it empty.
                    message.preview = result.c || error == null
                            ? "" : error.trim();
                    changed = true;
                }
            }
        } finally {
            // Persist any updated send state.
            if (changed) accountStore.updateConversationCache(conversations);
        }
    }

    /**
     * Returns false at once for a null or blank call id; otherwise the result is the .c value of
     * whichever post was made.
     */
    public final boolean sendRingingSignal(CallEvent call, Session session) {
        if (call.objectId == null || call.objectId.trim().isEmpty()) return false;
        JSONObject payload = new JSONObject();
        try {
            payload.put("receivedAt", System.currentTimeMillis());
            payload.put("platform", "android");
        } catch (Exception ignored) { }
        // The transport is trimmed and lowercased with the root locale. For example, " Relay "
        // takes the relay path, while null or any other value becomes the standard call-signal
        // path.
        String transport = call.transport == null
                ? "" : call.transport.trim();
        return "relay".equals(transport.toLowerCase(Locale.ROOT))
                ? relaySignalSender.postRelayCallSignal(session,
                call.objectId, "ringing", payload)
                .c
                : relaySignalSender.postCallSignal(session,
                call.objectId, "ringing", payload)
                .c;
    }

    /**
     * Uses the application context. On API 33 and above it returns quietly when POST_NOTIFICATIONS
     * is not granted.
     */
    public static void startAlertService(Context context) {
        context = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && PermissionCompat.checkSelfPermission(context,
                Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) return;
        // A RuntimeException from startForegroundService is logged and not rethrown, so callers
        // never see a start failure.
        try {
            context.startForegroundService(
                    new Intent(context, MessagePollingService.class)
                            .setAction("com.dw.communication.START_ALERTS"));
        } catch (RuntimeException e) {
            Log.e("DWAlerts", "Could not start reliable alerts", e);
        }
    }

    public static void stopAlertService(Context context) {
        context.getApplicationContext().stopService(
                new Intent(context, MessagePollingService.class));
    }

    /**
     * One pass reads the current calls and updates three sets: "handled_calls" (calls already
     * notified), "active_calls" (calls alerting on the last pass) and "ringing_acked_calls" (calls
     * whose ringing signal succeeded). The sets are copied into new HashSets because sets returned
     * by SharedPreferences must not be modified.
     */
    public final void syncCallAlerts(Session session, long now) {
        if (MainActivity.previewsPaused) return;
        lastCallSyncTime = now;
        androidx.fragment.app.a_2 callsResult = relaySignalSender.loadCallsWithFallback(session);
        // The pause is checked again after the network load, because it can change while the load
        // runs.
        if (!callsResult.c || MainActivity.previewsPaused) return;
        synchronized (this) {
            HashSet<String> seen = new HashSet<>(
                    alertPrefs.getStringSet("handled_calls", Collections.emptySet()));
            HashSet<String> previousActive = new HashSet<>(
                    alertPrefs.getStringSet("active_calls", Collections.emptySet()));
            HashSet<String> acknowledged = new HashSet<>(alertPrefs.getStringSet(
                    "ringing_acked_calls", Collections.emptySet()));
            HashSet<String> active = new HashSet<>();
            String account = AccountStore.normalizeKey(session.email);
            for (CallEvent call : (ArrayList<CallEvent>) callsResult.d) {
                if (call == null
                        || call.objectId == null
                        || call.objectId.trim().isEmpty()) {
                    continue;
                }
                String caller = AccountStore.normalizeKey(call.callerEmail);
                String callee = AccountStore.normalizeKey(call.target);
                // A call alerts only in the "requested" or "ringing" state, compared ignoring
                // case. The user must not be the caller, and the callee must be blank or the user.
                // For example, caller x and blank target with account y qualifies, while a call
                // placed by y is skipped.
                boolean alertable = "requested"
                        .equalsIgnoreCase(call.state)
                        || "ringing"
                        .equalsIgnoreCase(call.state);
                boolean recipient = !caller.equals(account)
                        && (callee.isEmpty() || callee.equals(account));
                if (!alertable || !recipient) continue;
                active.add(call.objectId);
                // The ringing signal is sent until one attempt succeeds. A failed attempt leaves
                // the id out of the acknowledged set, so the next pass retries it.
                if (!acknowledged.contains(call.objectId)
                        && sendRingingSignal(call, session)) {
                    acknowledged.add(call.objectId);
                }
                // seen.add runs first, so an id counts as handled even when previews are paused,
                // permission is missing or acquire is not urgent. That call never alerts on a
                // later pass.
                if (seen.add(call.objectId)
                        && !MainActivity.previewsPaused
                        && canPostNotifications()
                        && CallNotifications.store
                        .acquire(call.objectId, true, false,
                                System.currentTimeMillis())
                        .urgent) {
                    ChatUtils.showIncomingCallNotification(this, call);
                }
            }
            CallNotifications.cancelAllExcept(this, active);
            NotificationManager notifications =
                    getSystemService(NotificationManager.class);
            if (notifications != null) {
                for (String stale : previousActive) {
                    if (!active.contains(stale)) {
                        // The notification id keeps the low 28 bits of the hash and sets
                        // 0x50000000. For example, hash 0x12345678 gives 0x52345678, and a null id
                        // gives 0x50000000. The tagged and untagged variants are both cancelled.
                        int callNotificationId = (stale == null ? 0 : stale.hashCode()) & 0x0fffffff | 0x50000000;
                        notifications.cancel(callNotificationId);
                        notifications.cancel("eagle_incoming_call", callNotificationId);
                    }
                }
            }
            // The handled set is pruned to active ids only once it exceeds 200 entries, while the
            // acknowledged set is pruned every pass.
            if (seen.size() > 200) seen.retainAll(active);
            acknowledged.retainAll(active);
            alertPrefs.edit().putStringSet("handled_calls", new HashSet<>(seen))
                    .putStringSet("active_calls", new HashSet<>(active))
                    .putStringSet("ringing_acked_calls", new HashSet<>(acknowledged))
                    .apply();
        }
    }

    /**
     * Stores a map of route id to signature in "last_messages". A route alerts only when its
     * signature differs from the stored one (a missing entry reads as "" and so counts as
     * changed), its version is above 0, its owner is unread, previews are not paused and the
     * message is fresh. Routes skipped by the checks below drop out of the stored map.
     */
    public final synchronized void syncMessages(InboxResult inboxResult) {
        boolean initialized = alertPrefs.getBoolean("messages_initialized", false);
        long now = System.currentTimeMillis();
        JSONObject previous = parseJsonOrEmpty(
                alertPrefs.getString("last_messages", "{}"));
        JSONObject current = new JSONObject();
        for (RouteEntry route : (ArrayList<RouteEntry>) inboxResult.entries) {
            if (route == null || route.id == null || route.id.trim().isEmpty() || route.owner == null) continue;
            String signature = ChatUtils.displayNameOf(route.owner);
            if (signature.isEmpty()) continue;
            try { current.put(route.id, signature); } catch (Exception ignored) { }
            boolean changed = !signature.equals(previous.optString(route.id));
            boolean fresh = false;
            if (!MainActivity.previewsPaused && changed
                    && route.version > 0 && !route.owner.read) {
                String signalAt = route.owner.serverTime == null
                        ? "" : route.owner.serverTime.trim();
                long messageTime = Long.MIN_VALUE;
                // Only strings containing 'T' are parsed. Instant.parse is tried first, and
                // OffsetDateTime.parse is used for strings it rejects. A failure leaves the
                // Long.MIN_VALUE marker in place.
                if (!signalAt.isEmpty() && signalAt.indexOf('T') >= 0) {
                    try { messageTime = java.time.Instant.parse(signalAt).toEpochMilli(); }
                    catch (RuntimeException direct) {
                        try { messageTime = java.time.OffsetDateTime
                                .parse(signalAt).toInstant().toEpochMilli(); }
                        catch (RuntimeException ignored) { }
                    }
                }
                // For example, a message stamped 5 minutes ago gives age 300000 and is fresh. A
                // message stamped 3 minutes ahead gives -180000, which is below the grace window,
                // so it is not fresh.
                long age = messageTime == Long.MIN_VALUE
                        ? 0L : now - messageTime;
                // Without a timestamp only alert once the first snapshot exists.
                fresh = messageTime == Long.MIN_VALUE
                        ? initialized
                        : (age >= -MESSAGE_SYNC_GRACE_MS
                        && age <= MESSAGE_SYNC_MAX_AGE_MS);
            }
            // CallNotifications.addCallIfNew is keyed by the signature and adds a second dedupe
            // step before the notification is shown.
            if (fresh && CallNotifications.addCallIfNew(signature)) {
                showMessageNotification(route, route.owner);
            }
        }
        // The snapshot is written even when nothing alerted, so a second pass sees
        // messages_initialized as true.
        alertPrefs.edit()
                .putBoolean("messages_initialized", true)
                .putString("last_messages", current.toString())
                .apply();
    }

    /**
     * A null or blank string, or malformed JSON, yields an empty object. With empty history every
     * route counts as changed.
     */
    public static JSONObject parseJsonOrEmpty(String text) {
        try {
            return new JSONObject(text == null || text.trim().isEmpty() ? "{}" : text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public final void showMessageNotification(RouteEntry route, ChatMessage message) {
        // The sender falls back from title to timeZone to formId (the channel name), then to a
        // fixed label.
        // route.title must be non-null.
        String sender = route.title.trim();
        if (sender.isEmpty()) sender = route.timeZone == null ? "" : route.timeZone.trim();
        if (sender.isEmpty()) {
            sender = route.formId;
            if (sender == null) { ensureSetup(); sender = "Eagle Communicator"; }
        }
        // The preview falls back from the trimmed body to the channel, then to "New attachment"
        // when status is non-blank, and otherwise to "New message".
        String preview = message.body == null ? "" : message.body.trim();
        if (preview.isEmpty() && message.channel != null && !message.channel.trim().isEmpty()) {
            preview = message.channel.trim();
        }
        if (preview.isEmpty()) preview = message.status == null || message.status.trim().isEmpty()
                ? "New message" : "New attachment";
        // The expanded text is the preview alone when the translation is empty or equal to it
        // ignoring case; otherwise StringFormatter.join combines the preview, a newline and the
        // translation.
        String body = message.translation == null ? "" : message.translation.trim();
        String text = body.isEmpty() || body.equalsIgnoreCase(preview) ? preview : util.StringFormatter.join(preview, "\n", body);
        // Important messages go to the important channel with an "Important - " title. They may
        // also open the overlay.
        if (message.important) {
            String importantId = ChatUtils.displayNameOf(message);
            Context appContext = getApplicationContext();
            SharedPreferences prefsSettings = appContext.getSharedPreferences("dw_config", MODE_PRIVATE);
            appContext.getApplicationContext().getSharedPreferences("dw_config", MODE_PRIVATE);
            // Carry the older translation engine settings over to the current key.
            if (!prefsSettings.contains("translation_engine_mode_v2")) {
                String engineMode;
                if (prefsSettings.contains("translation_engine_mode_v1")) {
                    engineMode = CommunicatorUtils.normalizeTranslationMode(
                            prefsSettings.getString("translation_engine_mode_v1", ""));
                } else if (prefsSettings.contains("premium_translation_experimental_v1")
                        && !prefsSettings.getBoolean("premium_translation_experimental_v1", false)) {
                    engineMode = "best";
                } else {
                    engineMode = "automatic";
                }
                String migratedMode = !"premium".equals(engineMode) ? engineMode : "automatic";
                prefsSettings.edit().putString("translation_engine_mode_v2", migratedMode).apply();
            }
            // The overlay starts before the notification permission check below, so it can appear
            // even when no notification is posted.
            if (prefsSettings.getBoolean("escalation_overlay", false)
                    && Settings.canDrawOverlays(this)) {
                startService(new Intent(this, EscalationOverlayService.class)
                        .setAction("com.dw.communication.SHOW_ESCALATION")
                        .putExtra("messageId", importantId == null ? "" : importantId)
                        .putExtra("conversationId", route.id == null ? "" : route.id)
                        .putExtra("title", sender)
                        .putExtra("body", text == null ? "" : text));
            }
        }
        if (!canPostNotifications()) return;
        // The id keeps the low 28 bits of the route-id hash and sets 0x40000000, giving one
        // notification per conversation: a newer message replaces the older one. The same value is
        // used as the request code, which keeps each conversation's PendingIntent and its
        // conversationId extra separate.
        int notificationId = 0x0fffffff & (route.id != null ? route.id.hashCode() : 0) | 0x40000000;
        PendingIntent openApp = PendingIntent.getActivity(
                this,
                notificationId,
                new Intent(this, MainActivity.class)
                        .putExtra("conversationId", route.id)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        Notification notification = new Notification.Builder(this,
                message.important
                        ? "eagle_important_messages_alert_v4"
                        : "eagle_messages_alert_v4")
                .setSmallIcon(R.drawable.ic_eagle_notification)
                .setContentTitle((message.important ? "Important - " : "").concat(sender))
                .setContentText(preview)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setContentIntent(openApp)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setGroup("dw_messages")
                .build();
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager == null) return;
        manager.notify("eagle_message", notificationId, notification);
    }

    /**
     * Below API 33 this always returns true; from 33 on it depends on the POST_NOTIFICATIONS
     * grant.
     */
    public final boolean canPostNotifications() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || PermissionCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The broadcast text serves as its key. The account comes from the stored session email, or
     * from the saved "account" value when no session exists.
     */
    public final synchronized void syncBroadcasts(ListResult result) {
        HashSet<String> alerted = new HashSet<>(
                alertPrefs.getStringSet("handled_broadcasts", Collections.emptySet()));
        Session accountSession = accountStore.loadSession();
        String account = accountSession == null
                ? alertPrefs.getString("account", "")
                : accountSession.email;
        HashSet<String> listed = new HashSet<>();
        for (LaunchRequest item : (ArrayList<LaunchRequest>) result.items) {
            if (item == null || item.text.isEmpty() || !item.isCompatible()) continue;
            // Modal and animated items are counted as listed, which protects them from pruning,
            // but they are never notified here.
            listed.add(item.text);
            if (item.modal || item.animated) continue;
            // A reviewed item is skipped before it is added to the alerted set, so it is not
            // recorded as handled.
            if (AppPrefs.isBroadcastReviewed(this, account, item.text)) continue;
            if (!alerted.add(item.text)) continue;
            showBroadcastNotification(item);
        }
        // Keep the stored history bounded.
        if (alerted.size() > 200) {
            alerted.retainAll(listed);
        }
        alertPrefs.edit().putStringSet("handled_broadcasts", new HashSet<>(alerted)).apply();
    }

    public final void showBroadcastNotification(LaunchRequest item) {
        String severity = item.type;
        if (!canPostNotifications()) return;
        // The id keeps the low 24 bits of the text hash and sets 0x61000000. It is posted
        // untagged, so the same text replaces its earlier notification.
        int notificationId = item.text.hashCode() & 0x00ffffff | 0x61000000;
        PendingIntent openApp = PendingIntent.getActivity(this, notificationId,
                new Intent(this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // "critical" (ignoring case) selects the important channel and high priority; "update"
        // selects the recommendation category. Any other type uses the normal channel and default
        // priority.
        String channel = "critical".equalsIgnoreCase(severity)
                ? "eagle_important_messages_alert_v4"
                : "eagle_messages_alert_v4";
        Notification.Builder builder = new Notification.Builder(this, channel)
                .setSmallIcon(R.drawable.ic_eagle_notification)
                .setContentTitle(item.title)
                .setContentText(item.text)
                .setStyle(new Notification.BigTextStyle().bigText(item.text))
                .setContentIntent(openApp)
                .setCategory("update".equalsIgnoreCase(severity)
                        ? Notification.CATEGORY_RECOMMENDATION : Notification.CATEGORY_MESSAGE)
                .setPriority("critical".equalsIgnoreCase(severity)
                        ? Notification.PRIORITY_HIGH : Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setGroup("dw_broadcasts");
        Notification notification = builder.build();
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) manager.notify(notificationId, notification);
    }

    /**
     * Titles of items in the "pending" status are the keys. A new title alerts unless previews are
     * paused, but it is recorded either way, so a title seen while paused never alerts later.
     */
    public final synchronized void syncCompanyJoins(ListResult result) {
        HashSet<String> alerted = new HashSet<>(alertPrefs
                .getStringSet("handled_company_joins", Collections.emptySet()));
        HashSet<String> pending = new HashSet<>();
        for (NameRecord item : (ArrayList<NameRecord>) result.items) {
            if (item == null || item.title.trim().isEmpty() ||
                    !"pending".equalsIgnoreCase(item.status)) continue;
            pending.add(item.title);
            if (alerted.add(item.title) && !MainActivity.previewsPaused) {
                showJoinRequestNotification(item);
            }
        }
        // When nothing is pending, every previously alerted request is cancelled by recomputing
        // the 0x62000000 id that showJoinRequestNotification uses.
        if (pending.isEmpty()) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                for (String id : alerted) manager.cancel(id.hashCode() & 0x00ffffff | 0x62000000);
            }
        }
        // After pruning, only titles that are still pending remain stored; when nothing is pending
        // the stored set becomes empty.
        alerted.retainAll(pending);
        alertPrefs.edit().putStringSet("handled_company_joins", new HashSet<>(alerted)).apply();
    }

    public final void showJoinRequestNotification(NameRecord request) {
        Contact applicant = request.owner;
        if (!canPostNotifications()) return;
        // The group name is the detail field, or the subtitle when detail is blank. With a blank
        // name and no applicant, the text reads "Someone wants to join your group".
        String groupName = request.detail.trim().isEmpty()
                ? request.subtitle : request.detail;
        String applicantName = applicant != null && applicant.displayName != null &&
                !applicant.displayName.trim().isEmpty()
                ? applicant.displayName.trim() : "Someone";
        String company = groupName.trim().isEmpty() ? "your group" : groupName;
        int notificationId = request.title.hashCode() & 0x00ffffff | 0x62000000;
        PendingIntent openApp = PendingIntent.getActivity(this,
                notificationId,
                new Intent(this, MainActivity.class)
                        .putExtra("companyJoinRequests", true)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this,
                "eagle_messages_alert_v4")
                .setSmallIcon(R.drawable.ic_eagle_notification)
                .setContentTitle("Group join request")
                .setContentText(applicantName + " wants to join " + company)
                .setContentIntent(openApp)
                .setCategory(Notification.CATEGORY_SOCIAL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setGroup("dw_group_joins");
        Notification notification = builder.build();
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.notify(notificationId, notification);
        }
    }

    /**
     * Collects incoming pending invites with non-blank ids, records their trimmed ids in
     * "handled_contacts", and then raises at most one summary notification for the whole batch.
     */
    public final synchronized void syncContactInvites(ListResult result) {
        ArrayList<ContactInvite> incoming = result.items;
        HashSet<String> alerted = new HashSet<>(alertPrefs
                .getStringSet("handled_contacts", Collections.emptySet()));
        HashSet<String> pending = new HashSet<>();
        ContactInvite firstRequest = null;
        for (ContactInvite invite : incoming) {
            if (invite == null || !invite.isIncomingPending()
                    || invite.id == null || invite.id.trim().isEmpty()) continue;
            if (firstRequest == null) firstRequest = invite;
            pending.add(invite.id);
            if (invite.isIncomingPending()) {
                String idKey = invite.id == null
                        ? "" : invite.id.trim();
                if (!idKey.isEmpty()) alerted.add(idKey);
            }
        }
        alerted.retainAll(pending);
        alertPrefs.edit().putStringSet("handled_contacts", new HashSet<>(alerted)).apply();
        String account = alertPrefs.getString("account", "");
        SharedPreferences reminders = getSharedPreferences(
                "dw_contact_invite_reminders", MODE_PRIVATE);
        // The last reminder time is kept per account in a separate preferences file and read as 0
        // when absent.
        String reminderSlot = ContactReminders.reminderKey(account);
        if (pending.isEmpty()) return;
        if (MainActivity.previewsPaused) return;
        long now = System.currentTimeMillis();
        // Checking and stamping under the ContactReminders class lock keeps two callers in this
        // process from both passing shouldSendReminder for the same slot.
        synchronized (ContactReminders.class) {
            int count = pending.size();
            if (!ContactReminders.shouldSendReminder(reminders.getLong(reminderSlot, 0L), count, now)) return;
            reminders.edit().putLong(reminderSlot, now).apply();
        }
        // The summary names only the first qualifying invite found in the list.
        showContactInviteNotification(pending.size(), firstRequest);
    }

    public final void showContactInviteNotification(int count, ContactInvite firstRequest) {
        if (!canPostNotifications() || count <= 0) return;
        String invitedBy = firstRequest == null || firstRequest.name == null || firstRequest.name.trim().isEmpty()
                ? "Someone" : firstRequest.name.trim();
        // One invite gives "<name> is waiting for your response", with "Someone" when the name is
        // blank. Three invites give "3 contact invitations are waiting".
        String message = count == 1
                ? util.StringFormatter.concat(invitedBy, " is waiting for your response")
                : count + " contact invitations are waiting";
        // A single fixed id serves as both request code and notification id, so each new summary
        // replaces the previous one.
        PendingIntent openApp = PendingIntent.getActivity(this,
                1610612734,
                new Intent(this, MainActivity.class)
                        .putExtra("contactRequests", true)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this,
                "eagle_messages_alert_v4")
                .setSmallIcon(R.drawable.ic_eagle_notification)
                .setContentTitle("Contact invitations")
                .setContentText(message)
                .setContentIntent(openApp)
                .setCategory(Notification.CATEGORY_SOCIAL)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setGroup("dw_contacts");
        Notification notification = builder.build();
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) manager.notify(1610612734, notification);
    }

    public final void ensureSetup() {
        BackendClient client = callSignalSender;
        if (client != null) client.getInterfaceLanguage();
        String[] codes = LanguageUtils.LANGUAGE_CODES;
    }
}
