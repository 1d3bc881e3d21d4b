/*
 * Bundles several unrelated tasks behind four shared fields, owner, payload, callback and flag,
 * whose types and meaning depend on the mode its constructor fixes. As a JSON callback it merges a
 * page of professional search results (mode 6) or reloads a DialogPresenter's project and task
 * (other modes). Mode 11 runs an HTTP call with retries and follow-ups, and mode 10 reads QR
 * format and version bits and unmasks the matrix. Mode 9 reports availability changes, mode 8
 * resolves the messaging auto-init setting, mode 1 holds approval members, and the int-and-byte
 * constructor builds the queue behind enqueue. Each method casts the fields to the types its own
 * constructor stores.
 */
package app.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import com.dw.communication.AdminAction;
import com.dw.communication.ByteBuffer2;
import com.dw.communication.CommunicatorUtils;
import com.dw.communication.JsonCallback2;
import com.dw.communication.JsonCallback3;
import com.dw.communication.JsonFieldMatcher;
import com.dw.communication.JsonUtils;
import com.dw.communication.NestedScrollHelper;
import com.dw.communication.ProfessionalNetworkView;
import com.dw.communication.Profile;
import com.dw.communication.ProfileValidator;
import com.dw.communication.SecureStore;
import com.dw.communication.TaskHelper;
import com.dw.communication.UtilityHelpers;
import com.dw.communication.DialogPresenter;
import com.dw.communication.WorkValidation;
import com.google.android.gms.internal.mlkit_genai_proofreading.ci;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CallTask implements JsonCallback3, JsonCallback2 {
    /**
     * Fixed by the constructor; onResult branches on 6 against everything else, and the
     * int-and-byte constructor treats 12 apart from all other values.
     */
    public final int mode;
    public final Object owner;
    public Object callback;
    public Object payload;
    /**
     * Reused per mode: the already-executed guard in execute, the running marker in enqueue, the
     * pending-change gate in takeChangedStates, the loaded marker in isAutoInitEnabled, the
     * coordinate swap in getBit, and the load-more or keep-mode choice in onResult.
     */
    public boolean flag;

    /**
     * Used for onResult: callback is the view or dialog, owner and payload are strings, and the
     * caller's mode picks the search branch (6) or the dialog branch (any other value).
     */
    public CallTask (Object callback, String owner, String payload, boolean flag, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.owner = owner;
        this.payload = payload;
        this.flag = flag;
    }

    public CallTask (boolean flag, Object owner, Object payload, String callback, int mode) {
        this.mode = mode;
        this.flag = flag;
        this.owner = owner;
        this.payload = payload;
        this.callback = callback;
    }

    /**
     * The byte only tells this signature apart. Mode 12 stores a new h.f_2 as owner with flag set;
     * every other mode prepares enqueue's state: a lock object, an empty deque and an empty
     * AtomicReference.
     */
    public CallTask (int mode, byte marker) {
        this.mode = mode;
        switch (mode) {
            case 12:
                owner=new h.f_2();
                flag=true;
                break;
            default:
                owner=new Object();
                payload=new ArrayDeque();
                callback=new AtomicReference();
        }
    }

    /**
     * Mode 5: null strings become empty, so payload and callback are never null.
     */
    public CallTask (boolean flag, File owner, String payload, String callback){
        mode = 5;
        this.flag = flag;
        this.owner = owner;
        this.payload = payload == null ? "" : payload;
        this.callback = callback == null ? "" : callback;
    }

    public CallTask (com.google.zxing.common.BitMatrix matrix) {
        // Accepts heights of at least 21 whose remainder by 4 is 1, the 4 × version + 17 sizes
        // readVersionInfo checks: 25 passes (25 & 3 = 1), while 23 and 17 throw. Only the height
        // is checked. sneakyThrow lets the checked FormatException leave a constructor that
        // declares none.
        if (matrix.getHeight() >= 21 && (matrix.getHeight() & 3) == 1) {
            mode = 10;
            owner = matrix;
        } else {
            throw sneakyThrow(com.google.zxing.FormatException.getFormatInstance());
        }
    }

    /**
     * Mode 11: owner is the client and payload the request; flag starts false, so execute can run
     * once.
     */
    public CallTask (la.o client, la.q_2 request) {
        mode = 11;
        owner = client;
        payload = request;
    }

    /**
     * The list is copied into an unmodifiable one, so later changes to the caller's list don't
     * show; null becomes an empty list.
     */
    public CallTask (boolean flag, List items, AdminAction context, String label) {
        mode = 4;
        this.flag = flag;
        owner = items == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(items));
        payload = context;
        callback = label;
    }

    /**
     * Mode 1: owner gets the member objects, payload the parsed scope object, flag the canManage
     * value and callback the parsed workflow or null. getJSONArray throws JSONException when
     * members is missing.
     */
    public CallTask(String workflowScope, String scope, JSONObject object) throws JSONException {
        mode = 1;
        owner = new ArrayList();
        payload=JsonUtils.parseObject(scope, object);
        flag=JsonUtils.readBoolean("canManage", object);
        JSONArray jSONArray = object.getJSONArray("members");
        HashSet hashSet = new HashSet();
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject jSONObject = jSONArray.getJSONObject(i);
            // HashSet.add returns false for an id already seen, and that false is the value check
            // receives.
            JsonUtils.check("Duplicate approval member.", hashSet.add(JsonUtils.requireId(jSONObject.getString("id"))));
            // Names are checked against a 240 limit; each member is then stored as an object
            // rebuilt from its JSON text, separate from the input array.
            JsonUtils.requireText(jSONObject.getString("name"), 240, false, "Member name");
            ((ArrayList) owner).add(new JSONObject(jSONObject.toString()));
        }
        // org.json's isNull is true both for a missing key and for an explicit null, so either
        // leaves callback null.
        callback=object.isNull("workflow") ? null : JsonUtils.parseWorkflow(workflowScope, object.getJSONObject("workflow"));
    }

    /**
     * Mode 9: three parallel arrays share one index: long values in owner, last reported
     * availability in payload, change codes in callback.
     */
    public CallTask(int size) {
        mode = 9;
        owner = new long[size];
        payload = new boolean[size];
        callback = new int[size];
    }


    /**
     * Mode 8: callback is the messaging instance; owner is what isAutoInitEnabled passes a handler
     * to when no setting is found.
     */
    public CallTask(FirebaseMessaging messaging, b4.b_2 subscriber) {
        mode = 8;
        callback = messaging;
        owner = subscriber;
    }
    
    
    /**
     * Works on the mode 1 member list; the test per member is JsonFieldMatcher's, built from
     * memberId and 1.
     */
    public boolean hasMember (final String memberId) {
        return ((ArrayList) owner).stream().anyMatch(new JsonFieldMatcher(memberId, 1));
    }

    @Override
    public void onResult (JSONObject jSONObject) throws JSONException {
        // Mode 6 applies one page of search results; every other mode refreshes a DialogPresenter.
        switch (mode) {
            case 6:{
                ProfessionalNetworkView professionalNetworkView = (ProfessionalNetworkView)callback;
                String query = (String)owner;
                String id = (String)payload;
                boolean isLoadMore = flag;
                SecureStore state = professionalNetworkView.results;
                // A response is applied only while the view still has the same trimmed query and
                // selected company (empty id when none); otherwise results are cleared and the
                // user is asked to search again.
                if (!query.equals(professionalNetworkView.query.trim())) {
                    professionalNetworkView.results.clearList();
                    professionalNetworkView.renderResults();
                    professionalNetworkView.showError("Search changed. Search again.");
                    break;
                }
                String companyId = professionalNetworkView.selectedCompany == null ? "" : professionalNetworkView.selectedCompany.companyId;
                if (!id.equals(companyId)) {
                    professionalNetworkView.results.clearList();
                    professionalNetworkView.renderResults();
                    professionalNetworkView.showError("Search changed. Search again.");
                    break;
                }
                ArrayList people = (ArrayList) state.storage;
                JSONArray jSONArray = jSONObject == null ? null : jSONObject.optJSONArray("people");
                // A valid page has a people array of at most 20 entries and a Boolean hasMore; a
                // null response or a hasMore of another type fails this check.
                CommunicatorUtils.requireInput("Invalid search response.", jSONArray != null && jSONArray.length() <= 20 && jSONObject.opt("hasMore") instanceof Boolean);
                ArrayList arrayList = new ArrayList();
                LinkedHashSet linkedHashSet = new LinkedHashSet();
                for (int i = 0; i < jSONArray.length(); i++) {
                    Profile bloks_v2_dispatch_action_view = new Profile(jSONArray.optJSONObject(i), false);
                    CommunicatorUtils.requireInput("Duplicate professional result.", linkedHashSet.add(bloks_v2_dispatch_action_view.profileId));
                    arrayList.add(bloks_v2_dispatch_action_view);
                }
                String optString = jSONObject.optBoolean("hasMore") ? jSONObject.optString("nextCursor") : "";
                // With hasMore false the cursor is empty and passes. With hasMore true the page
                // must be non-empty, and nextCursor must be a valid id equal to the page's last
                // profileId; on a load-more it must also differ from the cursor in state.owner, so
                // a cursor that doesn't advance is rejected.
                CommunicatorUtils.requireInput("Invalid search cursor.", (optString.isEmpty() && !jSONObject.optBoolean("hasMore")) || (!arrayList.isEmpty() && ProfileValidator.isIdString(optString) && optString.equals(((Profile) arrayList.get(arrayList.size() - 1)).profileId) && (!isLoadMore || !optString.equals((String) state.owner))));
                if (!isLoadMore) {
                    state.clearList();
                }
                // Ids already listed are collected so repeats are skipped, and only the first 100
                // distinct profiles are kept.
                HashSet hashSet = new HashSet();
                Iterator it2 = people.iterator();
                while (it2.hasNext()) {
                    hashSet.add(((Profile) it2.next()).profileId);
                }
                Iterator it3 = arrayList.iterator();
                while (it3.hasNext()) {
                    Profile next = (Profile) it3.next();
                    if (hashSet.add(next.profileId)) {
                        if (people.size() < 100) {
                            people.add(next);
                        }
                    }
                }

                // The cursor survives only while the list is under 100. Example: 95 listed plus 20
                // new distinct profiles adds 5, reaches 100 and stores an empty cursor.
                state.owner = people.size() < 100 ? optString : "";
                professionalNetworkView.lastQuery = query;
                professionalNetworkView.lastCompanyId = id;
                professionalNetworkView.renderResults();
                if (((ArrayList) professionalNetworkView.results.storage).isEmpty()) {
                    professionalNetworkView.statusView.setText(professionalNetworkView.translate("No matching professionals."));
                }
                break;
            }
            default:
                // Dialog branch: owner is the selected task id, payload the id of the task open in
                // the editor (empty when none), and flag keeps the dialog's mode.
                DialogPresenter dialog = (DialogPresenter) callback;
                String selectedTaskId = (String) owner;
                String openEditor = (String) payload;
                boolean prioritizeProject = flag;
                NestedScrollHelper refreshed = new NestedScrollHelper(
                        dialog.tenant,
                        selectedTaskId,
                        dialog.getListNote(),
                        jSONObject
                );

                // An open editor's task must still exist among the refreshed tasks; an empty id
                // skips both the lookup and the requirement.
                JSONObject refreshedTask = openEditor.isEmpty() ? null : WorkValidation.findById((ArrayList) refreshed.tasks, openEditor);

                WorkValidation.require(
                        "This task is no longer available.",
                        openEditor.isEmpty() || refreshedTask != null
                );

                dialog.project = refreshed;
                dialog.currentTask = refreshedTask;

                // Unless flag is set, the dialog moves to mode 4 when the editor's task was found
                // and to mode 2 otherwise.
                if (!prioritizeProject) {
                    dialog.mode = refreshedTask == null ? 2 : 4;
                }

                // Stale when the draft for the current mode has a version other than the refreshed
                // one: mode 3 compares against the project, modes 5 and 6 against the current
                // task. Example: mode 5, taskDraft.version 3, task version 4 gives true.
                dialog.stale = (dialog.mode == 3
                        && dialog.projectDraft != null
                        && dialog.projectDraft.version != ((JSONObject) refreshed.project).optInt("version"))
                        || (dialog.mode == 5
                        && dialog.taskDraft != null
                        && dialog.currentTask != null
                        && dialog.taskDraft.version != dialog.currentTask.optInt("version"))
                        || (dialog.mode == 6
                        && dialog.statusDraft != null
                        && dialog.currentTask != null
                        && dialog.statusDraft.version != dialog.currentTask.optInt("version"));

                dialog.rebuildView();
        }

    }

    public int getBit (int i, int j, int bits){
        // Shifts bits left by one and ORs in 1 for a set module; flag swaps i and j before the
        // lookup. Example: bits 0b101 and a set module give 0b1011.
        return  (((com.google.zxing.common.BitMatrix) owner).get(flag?j:i, flag?i:j) ? 1 : 0) | bits << 1;
    }

    public la.r_2 execute() throws IOException {
        // The flag is tested and set under the instance lock, so only one caller gets past.
        synchronized (this) {
            if (flag) {
                throw new IllegalStateException("Already Executed");
            }
            flag = true;
        }

        try {
            // The call is added to the deque held by the client's h under that object's lock, and
            // the finally block calls h.g(this) whether getResponse returns or throws.
            h0.d_2 dispatcher= ((la.o)owner).h;
            h0.d_2 bloks_dispatch_context= dispatcher;
            synchronized (bloks_dispatch_context) {
                ((ArrayDeque) dispatcher.i).add(this);
            }

            return getResponse();
        } finally {
            ((la.o) owner).h.g(this);
        }
    }

    public la.r_2 getResponse() throws IOException {
        la.q_2 request = (la.q_2)payload;
        la.o client = (la.o)owner;

        if (client.k.size() > 0) {
            client.k.get(0).getClass();
            throw new ClassCastException();
        }
        // With a body, the request is rebuilt with framing headers: the content type when present,
        // then Content-Length for a known length or chunked Transfer-Encoding for -1, with store
        // called on the header of the other kind.
        ByteBuffer2 requestBody= request.d;
        if (requestBody != null) {
            TaskHelper taskHelper= request.a();
            la.l_2 contentType= (la.l_2)requestBody.contentType;
            if (contentType != null) {
                taskHelper.storeString("Content-Type", contentType.a);
            }

            long contentLength= requestBody.contentLength;
            if (contentLength != -1) {
                taskHelper.storeString("Content-Length", Long.toString(contentLength));
                taskHelper.store("Transfer-Encoding");
            } else {
                taskHelper.storeString("Transfer-Encoding", "chunked");
                taskHelper.store("Content-Length");
            }

            request =  taskHelper.buildRequest();
        }
        // callback holds the current round's oa.k_2; the first round gets null for the last two
        // arguments, and later rounds get the previous allocation and response.
        callback=new oa.k_2(client, request, null, null);
        int followUpCount = 0;

        while (true) {
            // A recoverable failure retries with a new engine; any other failure releases the connection.
            boolean releaseConnection = true;
            try {
                ((oa.k_2)callback).g();
                ((oa.k_2)callback).c();
                releaseConnection = false;
            } catch (oa.o e) {
                // e receives the exception's h value; a null result rethrows it, otherwise the
                // loop restarts with the returned object.
                oa.k_2 retry = ((oa.k_2)callback).e(e.h);
                if (retry == null) {
                    throw e.h;
                }
                releaseConnection = false;
                callback= retry;
                continue;
            } catch (IOException e) {
                oa.k_2 retry = ((oa.k_2)callback).e(e);
                if (retry == null) {
                    throw e;
                }
                releaseConnection = false;
                callback= retry;
                continue;
            } finally {
                if (releaseConnection) {
                    ((oa.k_2)callback).a().b(false, true, false);
                }
            }
            // Reaching here means the round completed; its response must be present, and the route
            // comes from the connection read under streamAllocation's lock, null when none is set.
            oa.k_2 exchange = (oa.k_2)callback;
            la.r_2 response = exchange.j;
            if (response == null) {
                throw new IllegalStateException();
            }
            la.o clientx = exchange.a;
            la.q_2 requestx = exchange.g;
            oa.q_2 streamAllocation = exchange.b;
            pa.a_2 connection;
            synchronized (streamAllocation) {
                connection = streamAllocation.e;
            }
            la.s route;
            if (connection != null) {
                route = connection.a;
            } else {
                route = null;
            }

            la.q_2 followUp = null;
            int responseCode = exchange.j.d;
            String method = requestx.b;
            la.k_2 url = requestx.a;
            boolean redirect = false;
            // 300 to 303 always count as redirects, 307 and 308 only for GET or HEAD; 401 and 407
            // produce no follow-up, and 407 throws ProtocolException when the route's proxy is not
            // HTTP.
            switch (responseCode) {
                case 300:
                case 301:
                case 302:
                case 303:
                    redirect = true;
                    break;
                case 307:
                case 308:
                    redirect = method.equals("GET") || method.equals("HEAD");
                    break;
                case 401:
                    clientx.t.getClass();
                    break;
                case 407:
                    Proxy proxy;
                    if (route != null) {
                        proxy = route.b;
                    } else {
                        clientx.getClass();
                        proxy = null;
                    }
                    if (proxy.type() != Proxy.Type.HTTP) {
                        throw new ProtocolException("Received HTTP_PROXY_AUTH (407) code while not using proxy");
                    }
                    clientx.t.getClass();
                    break;
                default:
                    break;
            }

            // A redirect is followed only when clientx.x is set and the response carries a
            // Location header.
            if (redirect && clientx.x) {
                String location = exchange.j.c("Location");
                if (location != null) {
                    url.getClass();
                    la.j_2 builder = new la.j_2();
                    la.k_2 redirectUrl;
                    // Location is resolved against the current URL; only a result of 1 from c
                    // yields a redirect URL.
                    if (builder.c(url, location) == 1) {
                        redirectUrl = builder.a();
                    } else {
                        redirectUrl = null;
                    }

                    // Taken when the new URL's a field equals the old one's, or when clientx.w is
                    // set.
                    if (redirectUrl != null && (redirectUrl.a.equals(url.a) || clientx.w)) {
                        TaskHelper requestBuilder = requestx.a();
                        // When ci.a accepts the method, the follow-up becomes GET with no body,
                        // PROPFIND keeping its name, and store is called on the three body
                        // headers.
                        if (ci.a(method)) {
                            if (!method.equals("PROPFIND")) {
                                requestBuilder.setMethod("GET", null);
                            } else {
                                requestBuilder.setMethod(method, null);
                            }

                            requestBuilder.store("Transfer-Encoding");
                            requestBuilder.store("Content-Length");
                            requestBuilder.store("Content-Type");
                        }

                        // When exchange.f returns false for the redirect URL, Authorization goes
                        // through store.
                        boolean same = exchange.f(redirectUrl);
                        if (!same) {
                            requestBuilder.store("Authorization");
                        }

                        requestBuilder.primary = redirectUrl;
                        followUp = requestBuilder.buildRequest();
                    }
                }
            }

            // With no follow-up, b(false, true, false) is called on the round's b and this
            // response is the result.
            if (followUp == null) {
                ((oa.k_2)callback).b.b(false, true, false);
                return response;
            }

            oa.q_2 streamAllocation2 = ((oa.k_2)callback).a();
            // The count rises before the test, so the 21st follow-up throws ProtocolException
            // after b(false, true, false) on the allocation.
            if (++followUpCount > 20) {
                streamAllocation2.b(false, true, false);
                throw new ProtocolException(a0.j_2.f(followUpCount, "Too many follow-up requests: "));
            }

            // When f returns false for the follow-up URL, the allocation gets b(false, true,
            // false) and the next round starts with null instead of it.
            if (!((oa.k_2)callback).f(followUp.a)) {
                streamAllocation2.b(false, true, false);
                streamAllocation2 = null;
            }

            callback= new oa.k_2(client, followUp, streamAllocation2, response);
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns null unless flag is set. Otherwise each slot's availability (value above 0) is
     * compared with the last reported one: 1 for became available, 2 for became unavailable, 0 for
     * unchanged. The new states are stored, flag is cleared and a copy is returned, so callers
     * can't change callback's array.
     */
    public int[] takeChangedStates() {
        synchronized (this) {
            if (!flag) {
                return null;
            } else {
                long[] lastConnectMillis = (long[]) owner;
                int i = 0;
                long[] millis = lastConnectMillis;
                int count = lastConnectMillis.length;
                for (int index = 0; index < count; ++index) {
                    long connectTime = millis[index];
                    boolean available = connectTime > 0L;
                    boolean[] availableStates = (boolean[]) payload;
                    // Example: values {5, 0, 7} with last states {false, false, true} give {1, 0,
                    // 0}.
                    if (available != availableStates[i]) {
                        ((int[]) callback)[i] = available ? 1 : 2;
                    } else {
                        ((int[]) callback)[i] = 0;
                    }

                    availableStates[i] = available;
                    ++i;
                }

                flag = false;
                return (int[]) ((int[]) callback).clone();
            }
        }
    }
    /**
     * The first call loads the stored or manifest setting into payload and sets flag; when neither
     * exists, a cb.e_2 handler goes to owner. A non-null payload is returned directly; otherwise
     * the a field of the app's j4.a_2 storage is read under its lock.
     */
    public boolean isAutoInitEnabled() {
        synchronized (this) {
            synchronized (this) {
                if (!flag) {
                    payload = readAutoInitMetadata();
                    if (payload == null) {
                        cb.e_2 handler = new cb.e_2(16);
                        ((s3.k_2) (b4.b_2) owner).a(handler);
                    }
                    flag = true;
                }
            }

            Boolean autoInitEnabled = (Boolean) payload;
            if (autoInitEnabled != null) {
                return (boolean) autoInitEnabled;
            }

            p3.f_2 firebaseApp = ((FirebaseMessaging) callback).a;
            firebaseApp.a();
            j4.a_2 dataCollectionConfigStorage = (j4.a_2) firebaseApp.g.get();
            synchronized (dataCollectionConfigStorage) {
                return dataCollectionConfigStorage.a;
            }
        }
    }
    /**
     * Returns the name of the mode 1 member with this id. An unknown id gives a placeholder with
     * at most its first 8 characters: 0123456789 gives Unavailable member (01234567), and ab gives
     * Unavailable member (ab).
     */
    public String memberName(String id) {
        Iterator iterator = ((ArrayList) owner).iterator();
        while (iterator.hasNext()) {
            JSONObject candidate = (JSONObject) iterator.next();
            if (id.equals(candidate.optString("id"))) {
                return candidate.optString("name");
            }
        }
        return "Unavailable member (" + id.substring(0, Math.min(8, id.length())) + ")";
    }
    /**
     * A stored auto_init preference wins, even when false; otherwise the manifest meta-data value
     * is used. null means neither is set or the package name is not found.
     */
    public Boolean readAutoInitMetadata() {
        p3.f_2 firebaseApp = ((FirebaseMessaging) callback).a;
        firebaseApp.a();
        Context app = firebaseApp.a;
        SharedPreferences preferences = app.getSharedPreferences("com.google.firebase.messaging", 0);
        if (preferences.contains("auto_init")) {
            return preferences.getBoolean("auto_init", false);
        } else {
            try {
                PackageManager packageManager = app.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(app.getPackageName(), 128);
                    if (applicationInfo != null) {
                        BaseBundle metaData = applicationInfo.metaData;
                        if (metaData != null && metaData.containsKey("firebase_messaging_auto_init_enabled")) {
                            return applicationInfo.metaData.getBoolean("firebase_messaging_auto_init_enabled");
                        }
                    }
                }

                return null;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    /**
     * Returns the format info cached in callback, or reads two 15-bit copies: one next to the
     * top-left corner, one split between the bottom-left and top-right strips. The first result
     * l6.d_2.a accepts is cached; when both attempts give null, FormatException is thrown.
     */
    public l6.d_2 readFormatInfo() {
        
        l6.d_2 formatInfo = (l6.d_2) this.callback;
        if (formatInfo != null) {
            return formatInfo;
        } else {
            int formatInfoBits1 = 0;

            // First copy: modules (0..5, 8), then (7, 8), (8, 8), (8, 7), then (8, 5..0);
            // positions (6, 8) and (8, 6) are skipped.
            for (int i = 0; i < 6; ++i) {
                formatInfoBits1 = this.getBit(i, 8, formatInfoBits1);
            }

            formatInfoBits1 = this.getBit(7, 8, formatInfoBits1);
            formatInfoBits1 = this.getBit(8, 8, formatInfoBits1);
            formatInfoBits1 = this.getBit(8, 7, formatInfoBits1);

            for (int j = 5; j >= 0; --j) {
                formatInfoBits1 = this.getBit(8, j, formatInfoBits1);
            }

            // Second copy: seven modules up column 8 from the bottom, then eight along row 8 to
            // the right edge. Example: dimension 21 reads (8, 20..14), then (13..20, 8).
            int dimension = ((com.google.zxing.common.BitMatrix) this.owner).getHeight();
            int formatInfoBits2 = 0;

            for (int j = dimension - 1; j >= dimension - 7; --j) {
                formatInfoBits2 = this.getBit(8, j, formatInfoBits2);
            }

            for (int i = dimension - 8; i < dimension; ++i) {
                formatInfoBits2 = this.getBit(i, 8, formatInfoBits2);
            }

            l6.d_2 decodedFormatInfo = l6.d_2.a(formatInfoBits1, formatInfoBits2);
            if (decodedFormatInfo != null) {
                this.callback = decodedFormatInfo;
                return decodedFormatInfo;
            } else {
                // When the raw words don't decode, both are XORed with 21522 and decoded once
                // more.
                decodedFormatInfo = l6.d_2.a(formatInfoBits1 ^ 21522, formatInfoBits2 ^ 21522);
                if (decodedFormatInfo != null){
                    this.callback = decodedFormatInfo;
                    return decodedFormatInfo;
                }
                else {
                    throw sneakyThrow(com.google.zxing.FormatException.getFormatInstance());
                }
            }
        }
    }
    /**
     * Returns the version cached in payload. Up to version 6 it follows from the dimension alone
     * and is not cached; larger sizes read an 18-bit block and, failing that, the transposed
     * block.
     */
    public com.google.zxing.qrcode.decoder.Version readVersionInfo() {
        
        com.google.zxing.qrcode.decoder.Version version = (com.google.zxing.qrcode.decoder.Version) this.payload;
        if (version != null) {
            return version;
        } else {
            int dimension = ((com.google.zxing.common.BitMatrix) this.owner).getHeight();
            // Example: dimension 25 gives (25 − 17) / 4 = 2, returned without reading; 45 gives 7,
            // so bits are read.
            int provisionalVersion = (dimension - 17) / 4;
            if (provisionalVersion <= 6) {
                return com.google.zxing.qrcode.decoder.Version.getVersionForNumber(provisionalVersion);
            } else {
                int versionBits = 0;
                int ijMin = dimension - 11;

                int i;
                int j;
                // Six groups of three modules: y from 5 down to 0, each with x from dimension − 9
                // down to dimension − 11. For dimension 45 that is x 36..34.
                for (i = 5; i >= 0; --i) {
                    for (j = dimension - 9; j >= ijMin; --j) {
                        versionBits = this.getBit(j, i, versionBits);
                    }
                }

                version = l6.g_2.b(versionBits);
                // A decoded version counts only if 4 × version + 17 equals the dimension; version
                // 7 needs 45.
                if (version != null && version.getVersionNumber() * 4 + 17 == dimension) {
                    this.payload = version;
                    return version;
                } else {
                    versionBits = 0;

                    for (i = 5; i >= 0; --i) {
                        for (j = dimension - 9; j >= ijMin; --j) {
                            versionBits = this.getBit(i, j, versionBits);
                        }
                    }

                    version = l6.g_2.b(versionBits);
                    if (version != null && version.getVersionNumber() * 4 + 17 == dimension) {
                        this.payload = version;
                        return version;
                    } else {
                        throw sneakyThrow(com.google.zxing.FormatException.getFormatInstance());
                    }
                }
            }
        }
    }


    /**
     * Does nothing until readFormatInfo has cached format info in callback. Otherwise the info's b
     * value is mapped through ModeMapper.values(8) to a mask, and each module where testPattern
     * holds is flipped, so a second call restores the matrix.
     */
    public void applyMask(){
        if (((l6.d_2)callback) != null) {
            final int dataMask = app.mapping.ModeMapper.values(8)[((l6.d_2)callback).b];
            com.google.zxing.common.BitMatrix matrix= (com.google.zxing.common.BitMatrix)owner;
            final int dimension = matrix.getHeight();

            for (int y = 0; y < dimension; ++y) {
                for (int x = 0; x < dimension; ++x) {
                    // testPattern takes the row first, (y, x), while flip takes (x, y); keep that
                    // order when changing either one.
                    if(UtilityHelpers.testPattern(dataMask, y, x)) {
                        matrix.flip(x, y);
                    }
                }
            }
        }
    }

    /**
     * While flag is set, new work waits in the deque; otherwise flag is set and the runnable is
     * dispatched outside the lock.
     */
    public void enqueue(Runnable runnable, Executor executor) {
        synchronized(owner) {
            if (flag) {
                ((ArrayDeque)payload).add(new QueuedTask(runnable, executor));
                return;
            }
            flag= true;
        }

        dispatch(runnable, executor);
    }
    /**
     * Takes the oldest queued task, or clears flag when the deque is empty so the next enqueue
     * dispatches directly.
     */
    public void processNext() {
        QueuedTask next;
        synchronized(owner) {
            ArrayDeque<QueuedTask> q= ((ArrayDeque<QueuedTask>)this.payload);
            if (q.isEmpty()) {
                flag= false;
                return;
            }

            next = q.remove();
        }

        Executor executor= next.executor;
        dispatch(next.runnable, executor);
    }
    public void dispatch (final Runnable runnable, final Executor executor) {
        a1.a_2 r= new a1.a_2(this, runnable, false, 4);
        try {
            executor.execute(r);
        }
        catch (RejectedExecutionException e) {
            processNext();
        }
    }
}
