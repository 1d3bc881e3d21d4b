/*
 * Casts four untyped slots back to the types its chosen constructor stored, so each method works
 * only on an instance built for its role. One role loads or registers an installation id and hands
 * out its token, refreshing it with retries once expired and logging a timed event per step.
 * Another, locked on the polling service, turns call and message updates into notifications,
 * keeping call ids and last previews per route in the service's preferences. Others apply an
 * approval response to a dialog, resolve classes through a function built at construction, or
 * collect annotation argument constants until visitEnd files them.
 */
package app.installs;

import android.app.NotificationManager;
import android.util.Base64;
import android.util.Log;

import com.dw.communication.ApprovalDialog;
import com.dw.communication.CallEvent;
import com.dw.communication.CallNotifications;
import binary.CallRecordSource;
import com.dw.communication.ChatUtils;
import com.dw.communication.JsonCallback;
import com.dw.communication.JsonUtils;
import com.dw.communication.AccountStore;
import com.dw.communication.MainActivity;
import com.dw.communication.MessagePollingService;
import com.dw.communication.RouteEntry;
import com.dw.communication.Session;
import com.dw.communication.SessionState;
import com.dw.communication.ExpiringToken;
import com.dw.communication.ChatMessage;
import com.google.android.gms.internal.mlkit_genai_proofreading.nk;

import kotlin.jvm.internal.Intrinsics;

import webview.WebViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

// Shared implementation class: four untyped slots whose meaning depends on the constructor that filled them.
public final class InstallationManager implements JsonCallback, binary.ArrayElementVisitor {

    /**
     * What each slot holds depends on the constructor: for installation work primary is the
     * current token and is replaced after a refresh or registration, while for class resolution it
     * is the function resolveClass calls.
     */
    public Object primary;
    public Object store;
    public Object source;
    public Object state;
    public static InstallationManager instance;

    /**
     * Stores the four values as given; the methods that later cast them decide which types each
     * must have.
     */
    public InstallationManager(Object primary, Object store, Serializable source, Object state) {
        this.primary = primary;
        this.store = store;
        this.source = source;
        this.state = state;
    }

    public InstallationManager(javaresolve.ResolverComponents store, javaresolve.TypeParameterResolver typeParameterResolver, lazy.LazyValue nestedDepth) {
        Intrinsics.checkNotNullParameter(typeParameterResolver, "typeParameterResolver");
        this.store = store;
        this.source = typeParameterResolver;
        this.state = nestedDepth;
        // The resolver is built last and receives this instance, after store, source and state are
        // already set.
        this.primary = new reflection.TypeResolver(this, typeParameterResolver);
    }

    public InstallationManager(storage.StorageProvider storageProvider, descriptors.ModuleInfo module) {
        Intrinsics.checkNotNullParameter(module, "module");
        this.store = storageProvider;
        this.source = module;
        // Both slots hold functions made by the storage provider from ClassLookupFunction, told
        // apart by index: state gets index 0 and primary, used by resolveClass, gets index 1.
        this.state = storageProvider.createMemoizedFunction(new descriptors.ClassLookupFunction(this, 0));
        this.primary = storageProvider.createMemoizedFunction(new descriptors.ClassLookupFunction(this, 1));
    }

    public InstallationManager() {}

    @Override
    public final binary.ArgumentVisitor visitAnnotation(names.ClassIdentifier classId) {
        ArrayList result = new ArrayList();
        // The same result list is passed to loadAnnotation and handed to the visitor as its
        // arguments, so both share one list; the loaded value serves as the visitor's argument
        // visitor and its delegate.
        nk downloadDescriptor = ((CallRecordSource) this.source).loadAnnotation(classId, descriptors.SourceElements.NO_SOURCE, (List) result);
        reflection.ChatKey visitor = new reflection.ChatKey();
        visitor.argumentVisitor = downloadDescriptor;
        visitor.owner = this;
        visitor.arguments = result;
        visitor.delegate = downloadDescriptor;
        return visitor;
    }

    public final descriptors.ClassInfo resolveClass(names.ClassIdentifier classId, List source) {
        Intrinsics.checkNotNullParameter(classId, "classId");
        // Wraps the id and list in a ClassRequest and passes it to the index 1 function in
        // primary, so it needs an instance from the storage constructor.
        return (descriptors.ClassInfo) ((storage.MemoizedFunction) this.primary).invoke(new descriptors.ClassRequest(classId, source));
    }

    @Override
    public final void handle(JSONObject response) throws JSONException {
        ApprovalDialog dialog = (ApprovalDialog) this.primary;
        JSONObject previous = (JSONObject) this.store;
        String expectedHash = (String) this.source;
        SessionState session = (SessionState) this.state;
        // The request is rebuilt with a version one past the previous one, e.g. version 3 becomes
        // 4, using the dialog's form and active keys.
        JSONObject updated = JsonUtils.buildVersionedRequest(previous.getInt("version") + 1, dialog.formKey, dialog.activeKey, response);
        // The returned source_hash must equal the hash captured earlier; the session and dialog
        // are only changed after this check.
        JsonUtils.requireState("Approval source changed. Refresh the request.", expectedHash.equals(updated.getString("source_hash")));
        session.reset();
        // Drops the saved draft for the current key and clears the pending request before
        // switching to screen 4 and re-rendering, then reloads by the id from the response.
        dialog.draftsByKey.remove(dialog.draftKey);
        dialog.approvalRequest = null;
        dialog.screen = 4;
        dialog.render();
        dialog.reloadForKey(updated.getString("id"));
    }

    public final void onCallsUpdated(CallEvent event) {
        MessagePollingService service = (MessagePollingService) this.primary;
        Session session = (Session) this.state;
        int flags = MessagePollingService.NO_FLAGS;
        // Locking the service keeps this read-modify-write of the two preference sets from
        // interleaving with notifyNewMessage or another call update on the same service.
        synchronized (service) {
            if (event != null) {
                String callId = event.objectId;
                // An event without a non-blank object id is ignored entirely, with no preference
                // change.
                if (callId != null && !callId.trim().isEmpty()) {
                    service.switchAccount(AccountStore.normalizeKey(session.email));
                    // Copies are taken because sets returned by SharedPreferences.getStringSet
                    // must not be modified; a missing key starts as an empty set.
                    HashSet handled = new HashSet(service.alertPrefs.getStringSet("handled_calls", Collections.emptySet()));
                    HashSet active = new HashSet(service.alertPrefs.getStringSet("active_calls", Collections.emptySet()));
                    String me = AccountStore.normalizeKey(session.email);
                    String caller = AccountStore.normalizeKey(event.callerEmail);
                    String callee = AccountStore.normalizeKey(event.target);
                    // State matching is case-insensitive, so RINGING and Requested both count; any
                    // other state, including null, is treated as ended.
                    boolean ringing = "requested".equalsIgnoreCase(event.state) || "ringing".equalsIgnoreCase(event.state);
                    // Incoming only when someone else calls and the callee is unset or this account.
                    boolean addressedToMe = !caller.equals(me) && (callee.isEmpty() || callee.equals(me));
                    NotificationManager notificationManager = (NotificationManager) service.getSystemService("notification");
                    if (ringing && addressedToMe) {
                        active.add(event.objectId);
                        // handled.add is false for an id already seen, so each call id notifies at
                        // most once, while active is still updated. Asked as urgent, the grant is
                        // urgent only when the store accepted the id.
                        if (handled.add(event.objectId) && !MainActivity.previewsPaused && service.canPostNotifications()
                                && CallNotifications.store.acquire(event.objectId, true, false, System.currentTimeMillis()).urgent) {
                            ChatUtils.showIncomingCallNotification(service, event);
                        }
                    } else {
                        // Any event that is not a ringing call for this account, including one
                        // this account placed, removes the id from active and cancels its
                        // notification.
                        active.remove(event.objectId);
                        CallNotifications.cancelNotification(service, event.objectId);
                    }
                    // Bounds the handled set: once it exceeds 200 ids only those still active
                    // survive, e.g. 201 handled with 3 active leaves 3, and an id dropped this way
                    // can notify again if it rings later.
                    if (handled.size() > 200) {
                        handled.retainAll(active);
                    }
                    // Both sets are written back as fresh copies in one apply call.
                    service.alertPrefs.edit().putStringSet("handled_calls", new HashSet(handled)).putStringSet("active_calls", new HashSet(active)).apply();
                }
            }
        }
    }

    /**
     * Here store holds an AtomicBoolean; while it is true, disconnects are not logged.
     */
    public final void onRelayDisconnected(String source) {
        if (((AtomicBoolean) this.store).get()) {
            return;
        }
        Log.w("DWAlerts", "Relay account stream disconnected: " + source);
    }

    /**
     * Notifies once per new preview on a route: the last preview per route key lives as a JSON
     * object in alertPrefs under last_messages, and an empty preview or one equal to the stored
     * one returns without changes.
     */
    public final void notifyNewMessage(String routeKey, String label, String channel, ArrayList to_keys_addresses, ChatMessage content) {
        MessagePollingService service = (MessagePollingService) this.primary;
        Session session = (Session) this.state;
        int flags = MessagePollingService.NO_FLAGS;
        synchronized (service) {
            if (routeKey == null || routeKey.trim().isEmpty()) {
                return;
            }
            service.switchAccount(AccountStore.normalizeKey(session.email));
            JSONObject lastMessages = MessagePollingService.parseJsonOrEmpty(service.alertPrefs.getString("last_messages", "{}"));
            String preview = ChatUtils.displayNameOf(content);
            if (preview.isEmpty() || preview.equals(lastMessages.optString(routeKey))) {
                return;
            }
            try {
                lastMessages.put(routeKey, preview);
            } catch (Exception ignored) {
            }
            // The preview is saved and messages_initialized set before the mine and paused checks,
            // so the user's own messages still update the last-seen preview without notifying.
            service.alertPrefs.edit().putBoolean("messages_initialized", true).putString("last_messages", lastMessages.toString()).apply();
            if (content.mine || MainActivity.previewsPaused) {
                return;
            }
            String me = AccountStore.normalizeKey(session.email);
            String recipient = "";
            // Picks the first address that normalizes to a non-empty key other than this
            // account's, e.g. [me, blank, bob] gives bob; if none qualifies recipient stays empty.
            Iterator iterator = to_keys_addresses.iterator();
            while (iterator.hasNext()) {
                String candidate = AccountStore.normalizeKey((String) iterator.next());
                if (!candidate.isEmpty() && !candidate.equals(me)) {
                    recipient = candidate;
                    break;
                }
            }
            // The title falls back from the trimmed label to the conversation id, and when that is
            // null ensureSetup runs and a fixed app name is used.
            String title = label != null ? label.trim() : "";
            if (title.isEmpty()) {
                title = content.conversationId;
                if (title == null) {
                    service.ensureSetup();
                    title = "Eagle Communicator";
                }
            }
            // A null or blank channel shows as Direct.
            String channelName = channel != null && !channel.trim().isEmpty() ? channel : "Direct";
            service.showMessageNotification(new RouteEntry(routeKey, title, channelName, to_keys_addresses, recipient, content.conversationId, "", "English", "", "", 1, content.kind, content), content);
        }
    }

    /**
     * Expects primary to already hold a token, as after registerInstallationId. A refresh is tried
     * only once the current time reaches expiresAt; on success client.installation replaces
     * primary, otherwise the old token is still returned.
     */
    public final String getInstallationToken() throws InterruptedException {
        WebViewAdapter logger = (WebViewAdapter) this.state;
        InstallationClient client = (InstallationClient) this.store;
        ExpiringToken current = (ExpiringToken) this.primary;
        checks.Checks.checkState(current != null);
        checks.Checks.checkState((ExpiringToken) this.primary != null);
        ExpiringToken cached = (ExpiringToken) this.primary;
        if (System.currentTimeMillis() >= cached.expiresAt) {
            EventTimer task = new EventTimer(0);
            task.start();
            try {
                boolean refreshed;
                // Without an installation on the client no call is made and the refresh counts as
                // failed, with no error code added.
                if (client.installation == null) {
                    refreshed = false;
                } else {
                    refreshed = DownloadRegistry.runWithRetry(new calls.ClientCall(client, task, 16));
                    // A false result from runWithRetry records the backoff failure on the timer's
                    // error list.
                    if (!refreshed) {
                        ErrorCode code = ErrorCode.RPC_EXPONENTIAL_BACKOFF_FAILED;
                        ((ErrorList) task.errors).add(code);
                    }
                }
                if (refreshed) {
                    this.primary = client.installation;
                }
            } finally {
                // Stopping the timer and logging the refresh event happen in finally, so they run
                // even when the refresh throws.
                task.stop();
                logger.logEvent(LogEventKind.INSTALLATION_ID_REFRESH_TEMPORARY_TOKEN, task);
            }
        }
        checks.Checks.checkState((ExpiringToken) this.primary != null);
        return (String) ((ExpiringToken) this.primary).token;
    }

    /**
     * Uses the stored token when installationStore.load finds one; otherwise generates and
     * registers a new id. If registration fails primary keeps its earlier value.
     */
    public final void registerInstallationId() throws InterruptedException {
        InstallationClient client = (InstallationClient) this.store;
        InstallationStore installationStore = (InstallationStore) this.source;
        WebViewAdapter logger = (WebViewAdapter) this.state;
        EventTimer task = new EventTimer(0);
        task.start();
        try {
            ExpiringToken stored = installationStore.load(task);
            if (stored != null) {
                this.primary = stored;
            } else {
                EventTimer registerTask = new EventTimer(0);
                registerTask.start();
                try {
                    byte[] idBytes = new byte[17];
                    RandomHolder.random.nextBytes(idBytes);
                    // Forces the high nibble of the first byte to 0x7.
                    idBytes[0] = (byte) (idBytes[0] & 0xf | 0x70);
                    // 17 random bytes encode to 23 Base64 characters; flags 11 combine NO_PADDING,
                    // NO_WRAP and URL_SAFE, and the first 22 characters, covering 132 of the 136
                    // bits, form the id.
                    String id = Base64.encodeToString(idBytes, 11).substring(0, 22);
                    Log.d("MLKitInstallationIdGenerator", "Generated installation id: " + id);
                    InstallationId installationId = new InstallationId(id);
                    // On failure both the backoff and the generic RPC error codes are added to the
                    // register timer and nothing is saved.
                    if (!DownloadRegistry.runWithRetry(new RegisterCall(client, installationId, registerTask))) {
                        registerTask.addError(ErrorCode.RPC_EXPONENTIAL_BACKOFF_FAILED);
                        registerTask.addError(ErrorCode.RPC_ERROR);
                    } else {
                        ExpiringToken registered = client.installation;
                        this.primary = registered;
                        // Only a non-null token from the client is persisted, though primary takes
                        // the value either way.
                        if (registered != null) {
                            installationStore.save(registered, registerTask);
                        }
                    }
                } finally {
                    // The inner timer is logged as the register event and the outer one as the
                    // init event, each in its own finally so both log even on an exception.
                    registerTask.stop();
                    logger.logEvent(LogEventKind.INSTALLATION_ID_REGISTER_NEW_ID, registerTask);
                }
            }
        } finally {
            task.stop();
            logger.logEvent(LogEventKind.INSTALLATION_ID_INIT, task);
        }
    }

    @Override
    public final void visitClassLiteral(constants.ClassLiteral value) {
        ((ArrayList) this.store).add(new constants.ClassLiteralConstant(new constants.NormalClassLiteral(value)));
    }

    /**
     * Files the collected elements once the array ends; with no name nothing is recorded. When a
     * parameter is found for the name, the compacted values and that parameter's type become a
     * typed array constant stored in the loader's map under the name.
     */
    @Override
    public final void visitEnd() {
        nk loader = (nk) this.primary;
        names.SimpleName name = (names.SimpleName) this.state;
        ArrayList elements = (ArrayList) this.store;
        Intrinsics.checkNotNullParameter(elements, "elements");
        if (name != null) {
            params.ParameterInfo parameter = com.google.android.gms.internal.mlkit_genai_proofreading.qg.b(name, (descriptors.ClassInfo) loader.l);
            if (parameter != null) {
                HashMap arguments = (HashMap) loader.j;
                List values = collections.ListTools.compact(elements);
                types.TypeInfo type = ((params.TypedInfo) parameter).getType();
                Intrinsics.checkNotNullExpressionValue(type, "getType(...)");
                arguments.put(name, new constants.TypedArrayConstant(values, type));
                return;
            }
            // Without such a parameter, only the value argument of a special annotation is kept,
            // and from it only annotation constants, whose values are appended to the loader's
            // list; every other element is dropped.
            if (((CallRecordSource) loader.k).isSpecialAnnotation((names.ClassIdentifier) loader.m) && Intrinsics.areEqual(name.asString(), "value")) {
                ArrayList nested = new ArrayList();
                for (Object element : elements) {
                    if (element instanceof constants.AnnotationConstant) {
                        nested.add(element);
                    }
                }
                Collection target = (List) loader.n;
                for (Object element : nested) {
                    target.add((annotations.AnnotationInfo) ((constants.AnnotationConstant) element).value);
                }
            }
        }
    }

    @Override
    public final void visitEnum(names.ClassIdentifier classId, names.SimpleName name) {
        ((ArrayList) this.store).add(new constants.EnumEntryConstant(classId, name));
    }

    /**
     * Each plain value becomes a constant built by CallRecordSource from the source and the name
     * held in state, appended in arrival order.
     */
    @Override
    public final void visit(Object some) {
        ((ArrayList) this.store).add(CallRecordSource.createConstant((CallRecordSource) this.source, (names.SimpleName) this.state, some));
    }
}
