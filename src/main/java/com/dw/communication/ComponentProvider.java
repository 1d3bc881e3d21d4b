/*
 * Keeps ten untyped slots whose meaning depends on the constructor and on kind. In get(), kind 1
 * resolves the slots into an AppGraph and every other kind into a CoreGraph. The deserialization
 * constructor (kind 3) fills them with the parts of a deserialization context that newWithParams
 * copies into child contexts. uploadEvents treats them as an event store, a backend registry, a
 * scheduler, two clocks and a metrics store. It drains stored events for one transport context
 * batch by batch, groups and encodes them into log requests, posts them with redirects followed,
 * and reacts to the response status. onRecordingFinished treats them as the widgets and strings of
 * a recording screen and either reports an error or saves the recorded voice profile.
 */
package com.dw.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendRegistry;
import backend.BackendResponse;
import backend.TransportBackend;
import cct.CctBackend;
import cct.ConnectionInfo;
import kotlin.jvm.internal.Intrinsics;
import clock.Clock;
import declarations.TypeParameterOwner;
import descriptors.DeclarationDescriptor;
import deserialization.DeserializationComponents;
import deserialization.MemberDeserializer;
import encoders.ObjectEncoder;
import encoding.Encoding;
import graph.AppGraph;
import graph.CacheModule;
import graph.CoreGraph;
import graph.ExecutorModule;
import graph.LoggerModule;
import graph.NetworkModule;
import graph.ParserModule;
import graph.RegistryModule;
import graph.Repository;
import graph.SchedulerModule;
import graph.SessionModule;
import graph.SettingsModule;
import graph.SourceFactory;
import graph.StorageModule;
import inject.CachedValue;
import inject.Initializable;
import metadata.MetadataVersion;
import metadata.NameResolver;
import metadata.VersionRequirementTable;
import metrics.ClientMetrics;
import requests.AndroidClientInfo;
import requests.BatchedLogRequest;
import requests.ClientInfo;
import requests.LogEvent;
import requests.LogRequest;
import requests.MobileSubtype;
import requests.NetworkConnectionInfo;
import requests.NetworkType;
import requests.QosTier;
import sources.ContainerSource;
import store.EventStore;
import store.MetricsStore;
import store.PersistedEvent;
import sync.Guard;
import tables.TypeTable;
import tasks.Job;
import tasks.PairTask;
import tasks.TaskFunction;
import util.StringFormatter;
import transport.EncodedPayload;
import transport.EventRecord;
import transport.PayloadEncoders;
import transport.TransportContext;
import upload.ContextTask;
import upload.RescheduleTask;
import wrap.Deferred;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Field names fit only the UI constructor; every other use casts the slots to the types its method
 * needs.
 */
public final class ComponentProvider implements Initializable {
    /**
     * 0 from the UI constructor, 3 from the deserialization constructor, any value from the
     * generic constructor; get() branches on it.
     */
    public final int kind;
    public final Object textView;
    public final Object spinner;
    public final Object recordButton;
    public final Object selectButton;
    public final Object playButton;
    public final Object phraseName;
    public final Object language;
    public final Object callback;
    public final Object activity;

    /**
     * Stores the nine values in order into the slots, with no checks or casts; get() and
     * uploadEvents rely on this order.
     */
    public ComponentProvider(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, Object seventh, Object eighth, Object ninth, int kind) {
        this.kind = kind;
        this.textView = first;
        this.spinner = second;
        this.recordButton = third;
        this.selectButton = fourth;
        this.playButton = fifth;
        this.phraseName = sixth;
        this.language = seventh;
        this.callback = eighth;
        this.activity = ninth;
    }

    /**
     * typeTable, containerSource and parent are not null-checked. The last two slots are filled
     * last because the objects built for them receive this, so the rest of the context is already
     * set when they see it.
     */
    public ComponentProvider(DeserializationComponents components, NameResolver nameResolver, DeclarationDescriptor containingDeclaration, TypeTable typeTable, VersionRequirementTable versionRequirementTable, MetadataVersion metadataVersion, ContainerSource containerSource, com.google.android.gms.internal.mlkit_genai_proofreading.nk parent, List typeParameters) {
        this.kind = 3;
        Intrinsics.checkNotNullParameter(components, "components");
        Intrinsics.checkNotNullParameter(nameResolver, "nameResolver");
        Intrinsics.checkNotNullParameter(containingDeclaration, "containingDeclaration");
        Intrinsics.checkNotNullParameter(versionRequirementTable, "versionRequirementTable");
        Intrinsics.checkNotNullParameter(metadataVersion, "metadataVersion");
        Intrinsics.checkNotNullParameter(typeParameters, "typeParameters");
        this.textView = components;
        this.spinner = nameResolver;
        this.recordButton = containingDeclaration;
        this.selectButton = typeTable;
        this.playButton = versionRequirementTable;
        this.phraseName = metadataVersion;
        this.language = containerSource;
        String debugName = "Deserializer for \"" + containingDeclaration.getName() + "\"";
        String containerDescription;
        // The description falls back to a placeholder when there is no container source or when
        // describe() returns null.
        if (containerSource == null || (containerDescription = containerSource.describe()) == null) {
            containerDescription = "[container not found]";
        }
        this.callback = new com.google.android.gms.internal.mlkit_genai_proofreading.nk(this, parent, typeParameters, debugName, containerDescription);
        this.activity = new MemberDeserializer(this);
    }

    public ComponentProvider(MainActivity mainActivity, TextView textView, Spinner spinner, Button recordButton, String phraseName, String language, Button selectButton, Button playButton, DeferredUiTask2 callback) {
        this.kind = 0;
        this.activity = mainActivity;
        this.textView = textView;
        this.spinner = spinner;
        this.recordButton = recordButton;
        this.phraseName = phraseName;
        this.language = language;
        this.selectButton = selectButton;
        this.playButton = playButton;
        this.callback = callback;
    }

    /**
     * Keeps provider's resolver, type table, requirement table and metadata version, replacing
     * only the declaration and the type-parameter list.
     */
    public static ComponentProvider copyWithTypeParams(ComponentProvider provider, TypeParameterOwner typedef, List list) {
        return provider.newWithParams(typedef, list, (NameResolver) provider.spinner, (TypeTable) provider.selectButton, (VersionRequirementTable) provider.playButton, (MetadataVersion) provider.phraseName);
    }

    /**
     * The child shares this context's components and container source and takes this context's
     * callback slot as its parent.
     */
    public ComponentProvider newWithParams(DeclarationDescriptor containingDeclaration, List typeParameterProtos, NameResolver nameResolver, TypeTable typeTable, VersionRequirementTable versionRequirementTable, MetadataVersion metadataVersion) {
        Intrinsics.checkNotNullParameter(typeParameterProtos, "typeParameterProtos");
        Intrinsics.checkNotNullParameter(nameResolver, "nameResolver");
        Intrinsics.checkNotNullParameter(versionRequirementTable, "versionRequirementTable");
        Intrinsics.checkNotNullParameter(metadataVersion, "metadataVersion");
        VersionRequirementTable table = versionRequirementTable;
        DeserializationComponents components = (DeserializationComponents) this.textView;
        int iMajor = metadataVersion.major;
        int iMinor = metadataVersion.minor;
        // Metadata older than 1.4 keeps the requirement table of this context.
        if ((iMajor != 1 || iMinor < 4) && iMajor <= 1) {
            table = (VersionRequirementTable) this.playButton;
        }
        return new ComponentProvider(components, nameResolver, containingDeclaration, typeTable, table, metadataVersion, (ContainerSource) this.language, (com.google.android.gms.internal.mlkit_genai_proofreading.nk) this.callback, typeParameterProtos);
    }

    @Override
    public Object get() {
        // Each slot must hold the type its cast expects for the chosen branch, or a
        // ClassCastException follows.
        switch (this.kind) {
            // The context comes from the target of a Deferred in the first slot. The source
            // factory and the language and callback slots are wrapped in a new CachedValue rather
            // than resolved here with parcelable().
            case 1: {
                Context context = ((androidx.emoji2.text.o) ((Deferred) this.textView).target).a;
                Object objectA = ((CachedValue) this.spinner).parcelable();
                Object objectC = ((CachedValue) this.recordButton).parcelable();
                SourceFactory sourceFactory = (SourceFactory) this.selectButton;
                Deferred handleEvent = new Deferred(sourceFactory, 8);
                return new AppGraph(context, (Repository) objectA, (CoreGraph) objectC, new CachedValue(handleEvent), (SettingsModule) ((CachedValue) this.playButton).parcelable(), (NetworkModule) ((CachedValue) this.phraseName).parcelable(), new CachedValue(new Deferred((CachedValue) this.language, 8)), new CachedValue(new Deferred((CachedValue) this.callback, 8)), (SchedulerModule) ((CachedValue) this.activity).parcelable());
            }
            case 0:
            // Also covers kind 3 and any kind other than 1.
            default: {
                Object parcelable = ((CachedValue) this.textView).parcelable();
                SourceFactory sourceFactory = (SourceFactory) this.spinner;
                return new CoreGraph((Repository) parcelable, new CachedValue(new Deferred(sourceFactory, 8)), (CacheModule) ((CachedValue) this.recordButton).parcelable(), (StorageModule) ((CachedValue) this.selectButton).parcelable(), (ParserModule) ((CachedValue) this.playButton).parcelable(), (LoggerModule) ((CachedValue) this.phraseName).parcelable(), (RegistryModule) ((CachedValue) this.language).parcelable(), (SessionModule) ((CachedValue) this.callback).parcelable(), (ExecutorModule) ((CachedValue) this.activity).parcelable());
            }
        }
    }

    /**
     * Slots must hold, in order of use, a backend registry (spinner), an event store (phraseName),
     * two clocks (language, callback), a metrics store (activity) and a scheduler (selectButton).
     * attempt counts reschedules, and a transient failure schedules attempt + 1.
     */
    public void uploadEvents(TransportContext transportContext, int attempt) {
        byte[] extras = transportContext.extras;
        Guard storeBackend = (Guard) this.phraseName;
        TransportBackend backend = ((BackendRegistry) this.spinner).get(transportContext.backendName);
        // Largest next-request wait seen from successful batches; the final reschedule uses it.
        long nextRetryMs = 0L;
        EventStore store;
        // Each pass asks the store, under its critical section, whether events are pending and
        // then loads one batch. An empty batch returns without the final reschedule; a false
        // pending check breaks to it.
        while (true) {
            ContextTask task = new ContextTask(this, transportContext, 0);
            store = (EventStore) storeBackend;
            // The store's result is unboxed, so it must be a non-null Boolean.
            if (!(Boolean) store.runCritical(task)) {
                break;
            }
            ContextTask task2 = new ContextTask(this, transportContext, 1);
            Iterable it = (Iterable) store.runCritical(task2);
            if (!it.iterator().hasNext()) {
                return;
            }
            BackendResponse response;
            send: {
                // With no backend for the name, the batch gets status 3 and goes through the
                // shared handling below without any request.
                if (backend == null) {
                    com.google.android.gms.internal.mlkit_genai_proofreading.wj.a(transportContext, "Uploader", "Unknown backend for %s, deleting event batch for it...");
                    response = new BackendResponse(-1L, 3);
                } else {
                    ArrayList events = new ArrayList<>();
                    for (PersistedEvent batchEvent : (Iterable<PersistedEvent>) it) {
                        events.add(batchEvent.event);
                    }
                    // When the context carries extras, an extra client-metrics event is appended.
                    // Its counters are read under the store's critical section, and it is stamped
                    // with both clocks.
                    if (extras != null) {
                        MetricsStore metricsStore = (MetricsStore) this.activity;
                        ClientMetrics counters = (ClientMetrics) store.runCritical(new TaskFunction(metricsStore, 7));
                        EventBuilder builder = new EventBuilder(5);
                        builder.metadata = new HashMap<>();
                        builder.eventMillis = Long.valueOf(((Clock) this.language).getTime());
                        builder.uptimeMillis = Long.valueOf(((Clock) this.callback).getTime());
                        builder.transportName = "GDT_CLIENT_METRICS";
                        Encoding protoEncoding = new Encoding("proto");
                        ObjectEncoder encoder = PayloadEncoders.encoder;
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // An encoding failure is ignored, leaving whatever bytes were written so
                        // far as the payload.
                        try {
                            encoder.encode(counters, byteArrayOutputStream);
                        } catch (IOException unused) {
                        }
                        EncodedPayload payload = new EncodedPayload(protoEncoding, byteArrayOutputStream.toByteArray());
                        builder.payload = payload;
                        events.add(((CctBackend) backend).decorate(builder.build()));
                    }
                    CctBackend cctBackend = (CctBackend) backend;
                    // Groups events by transport name. Order within a group follows the batch, but
                    // the HashMap gives no order among groups.
                    HashMap map = new HashMap<>();
                    for (EventRecord eventInternal : (ArrayList<EventRecord>) events) {
                        String transportName = eventInternal.transportName;
                        if (!map.containsKey(transportName)) {
                            ArrayList list = new ArrayList<>();
                            list.add(eventInternal);
                            map.put(transportName, list);
                        } else {
                            ((List) map.get(transportName)).add(eventInternal);
                        }
                    }
                    ArrayList arrayList = new ArrayList<>();
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        // Device and client fields come only from the first event of each group.
                        EventRecord first = (EventRecord) ((List) entry.getValue()).get(0);
                        QosTier qosTier = QosTier.DEFAULT;
                        long time = cctBackend.wallClock.getTime();
                        long time2 = cctBackend.uptimeClock.getTime();
                        Integer sdkVersion = first.getInteger("sdk-version");
                        String model = first.get("model");
                        String hardware = first.get("hardware");
                        String device = first.get("device");
                        String product = first.get("product");
                        String osBuild = first.get("os-uild");
                        String manufacturer = first.get("manufacturer");
                        String fingerprint = first.get("fingerprint");
                        String country = first.get("country");
                        String locale = first.get("locale");
                        String mccMnc = first.get("mcc_mnc");
                        String applicationBuild = first.get("application_build");
                        AndroidClientInfo data = new AndroidClientInfo(sdkVersion, model, hardware, device, product, osBuild, manufacturer, fingerprint, locale, country, mccMnc, applicationBuild);
                        ClientInfo clientInfo = new ClientInfo(data);

                        // A numeric transport name is a log source id, anything else a log source name.
                        Integer logSource;
                        String logSourceName;
                        try {
                            // For example, a name of "1234" gives log source 1234 and no source
                            // name, while "abc" gives source name "abc" and no id.
                            logSource = Integer.parseInt((String) entry.getKey());
                            logSourceName = null;
                        } catch (NumberFormatException e) {
                            logSourceName = (String) entry.getKey();
                            logSource = null;
                        }

                        ArrayList events2 = new ArrayList<>();
                        for (EventRecord event : (List<EventRecord>) entry.getValue()) {
                            EncodedPayload transportPayload = event.payload;
                            Encoding encoding = transportPayload.encoding;
                            byte[] bArr = transportPayload.bytes;
                            com.google.android.gms.internal.mlkit_genai_proofreading.nk nkVar;
                            // Proto payloads are kept as bytes and JSON payloads decoded as UTF-8
                            // text. Any other encoding logs a warning (level 5 is Log.WARN) and
                            // skips just that event; the rest of the group is still sent.
                            if (encoding.equals(new Encoding("proto"))) {
                                nkVar = new com.google.android.gms.internal.mlkit_genai_proofreading.nk(4);
                                nkVar.j = bArr;
                            } else {
                                if (!encoding.equals(new Encoding("json"))) {
                                    String tag = "TRuntime.".concat("CctTransportBackend");
                                    if (Log.isLoggable(tag, 5)) {
                                        Log.w(tag, "Received event of unsupported encoding " + encoding + ". Skipping...");
                                    }
                                    continue;
                                }
                                Charset charsetForName = Charset.forName("UTF-8");
                                String json = new String(bArr, charsetForName);
                                nkVar = new com.google.android.gms.internal.mlkit_genai_proofreading.nk(4);
                                nkVar.k = json;
                            }
                            nkVar.n = event.eventMillis;
                            nkVar.o = event.uptimeMillis;
                            String valueA = (String) event.metadata.get("tz-offset");
                            // A missing tz-offset becomes 0. A non-numeric one makes Long.valueOf
                            // throw NumberFormatException, which nothing in this method catches.
                            nkVar.l = valueA == null ? 0L : Long.valueOf(valueA).longValue();
                            int netType = event.getInteger("net-type");
                            NetworkType networkType = (NetworkType) NetworkType.BY_VALUE.get(netType);
                            int mobileSubtypeValue = event.getInteger("mobile-subtype");
                            MobileSubtype mobileSubtype = (MobileSubtype) MobileSubtype.BY_VALUE.get(mobileSubtypeValue);
                            nkVar.m = new NetworkConnectionInfo(networkType, mobileSubtype);
                            Integer num = event.code;
                            if (num != null) {
                                nkVar.i = num;
                            }
                            String str;
                            // Collects the names of missing times, e.g. " eventTimeMs
                            // eventUptimeMs" when both are null. The resulting
                            // IllegalStateException is not caught here and ends the upload.
                            if (((Long) nkVar.n) == null) {
                                str = " eventTimeMs";
                            } else {
                                str = "";
                            }
                            if (((Long) nkVar.o) == null) {
                                str = str.concat(" eventUptimeMs");
                            }
                            if (((Long) nkVar.l) == null) {
                                str = StringFormatter.concat(str, " timezoneOffsetSeconds");
                            }
                            if (!str.isEmpty()) {
                                throw new IllegalStateException("Missing required properties:".concat(str));
                            }
                            events2.add(new LogEvent((Long) nkVar.n, (Integer) nkVar.i, (Long) nkVar.o, (byte[]) nkVar.j, (String) nkVar.k, (Long) nkVar.l, (NetworkConnectionInfo) nkVar.m));
                        }
                        // One LogRequest per transport-name group, timed with the backend clocks
                        // read once for that group.
                        arrayList.add(new LogRequest(time, time2, clientInfo, logSource, logSourceName, events2));
                    }
                    BatchedLogRequest request = new BatchedLogRequest(arrayList);
                    // The backend's endpoint is the default. Extras may supply an API key and
                    // another endpoint, and extras that fail with IllegalArgumentException give
                    // status 3 without sending.
                    URL apiEndPoint = cctBackend.endpoint;
                    String apiKey;
                    if (extras != null) {
                        try {
                            ConnectionInfo connectionInfo = ConnectionInfo.fromExtras(extras);
                            apiKey = connectionInfo.apiKey;
                            if (apiKey == null) {
                                apiKey = null;
                            }
                            String endpoint = connectionInfo.endpoint;
                            if (endpoint != null) {
                                apiEndPoint = CctBackend.parseUrl(endpoint);
                            }
                        } catch (IllegalArgumentException unused2) {
                            response = new BackendResponse(-1L, 3);
                            break send;
                        }
                    } else {
                        apiKey = null;
                    }
                    try {
                        Job job = new Job(5, apiEndPoint, request, apiKey, false);
                        TaskFunction sendRequest = new TaskFunction(cctBackend, 5);
                        // Follows redirects, with at most five requests in total.
                        int attemptsLeft = 5;
                        HttpResult result;
                        // Each redirect builds a new job with the same request and key. The
                        // counter runs 5, 4, 3, 2, 1, so after a fifth redirecting response the
                        // loop stops and that response's code is used.
                        do {
                            result = sendRequest.execute(job);
                            URL redirect = (URL) result.redirectUrl;
                            if (redirect != null) {
                                com.google.android.gms.internal.mlkit_genai_proofreading.wj.a(redirect, "CctTransportBackend", "Following redirect to: %s");
                                BatchedLogRequest rpcValue = (BatchedLogRequest) job.request;
                                String key = (String) job.apiKey;
                                job = new Job(5, redirect, rpcValue, key, false);
                            } else {
                                job = null;
                            }
                        } while (job != null && --attemptsLeft >= 1);
                        int responseCode = result.code;
                        if (responseCode == 200) {
                            response = new BackendResponse(result.nextRequestMillis, 1);
                            break send;
                        }
                        // 400 gives status 4; 404 or any code of 500 and above gives status 2;
                        // other codes give status 3. For example, 429 maps to 3 and 503 to 2, and
                        // an IOException below also gives 2.
                        response = responseCode < 500 && responseCode != 404 ? responseCode == 400 ? new BackendResponse(-1L, 4) : new BackendResponse(-1L, 3) : new BackendResponse(-1L, 2);
                    } catch (IOException e) {
                        com.google.android.gms.internal.mlkit_genai_proofreading.wj.b("CctTransportBackend", "Could not make request to the backend", e);
                        response = new BackendResponse(-1L, 2);
                    }
                }
            }
            int status = response.status;
            // Status 2 hands the batch and the current wait to a store task, schedules a new
            // attempt with attempt + 1, and ends without the final reschedule.
            if (status == 2) {
                StoreTask callable = new StoreTask(3, nextRetryMs, this, it, transportContext);
                store.runCritical(callable);
                ((Job) this.selectButton).schedule(transportContext, attempt + 1, true);
                return;
            }
            // Every status other than 2 runs this batch task before its own handling, then
            // continues with the next batch.
            PairTask task4 = new PairTask(this, it, 6);
            store.runCritical(task4);
            if (status == 1) {
                // For example, waits of 1000 and then 500 leave nextRetryMs at 1000.
                nextRetryMs = Math.max(nextRetryMs, response.nextRequestWaitMillis);
                if (extras != null) {
                    // Only when extras were present, matching the metrics event appended before
                    // sending.
                    TaskFunction task5 = new TaskFunction(this, 9);
                    store.runCritical(task5);
                }
            } else if (status == 4) {
                // Counts the batch per transport name, e.g. events named a, a, b give {a=2, b=1},
                // and passes the counts to a store task.
                HashMap counts = new HashMap<>();
                for (PersistedEvent batchEvent2 : (Iterable<PersistedEvent>) it) {
                    String batchLevelKey = batchEvent2.event.transportName;
                    if (!counts.containsKey(batchLevelKey)) {
                        counts.put(batchLevelKey, 1);
                    } else {
                        counts.put(batchLevelKey, ((Integer) counts.get(batchLevelKey)).intValue() + 1);
                    }
                }
                PairTask task6 = new PairTask(this, counts, 7);
                store.runCritical(task6);
            }
        }
        // Reached only when the pending check returns false.
        RescheduleTask callable2 = new RescheduleTask(nextRetryMs, this, transportContext);
        store.runCritical(callable2);
    }

    /**
     * Needs the UI constructor's slots. A non-blank label is an error text, while a blank label
     * means the take in audio should be saved.
     */
    public void onRecordingFinished(short[] audio, String label) {
        MainActivity mainActivity = (MainActivity) this.activity;
        // The recorder of this take (MainActivity.database, a fresh AudioFocusHelper per take).
        AudioFocusHelper recording = mainActivity.database;
        // The field is cleared before close(), so the activity never holds a closed recorder.
        mainActivity.database = null;
        if (recording != null) {
            recording.close();
        }
        ((Spinner) this.spinner).setEnabled(true);
        // The record button is re-enabled and relabeled whether or not the take succeeded.
        MainActivity.setButtonEnabled((Button) this.recordButton, true);
        ((Button) this.recordButton).setText(((MainActivity) this.activity).localize("Record again"));
        // On error, the localized label is shown in the error colour and nothing is saved.
        if (!label.trim().isEmpty()) {
            ((TextView) this.textView).setText(((MainActivity) this.activity).localize(label));
            ((TextView) this.textView).setTextColor(((MainActivity) this.activity).errorColor);
            return;
        }
        // Saves the profile, evicts the normalized key from both caches and notifies any listener.
        // Any exception here, including from the final callback, replaces the status with its
        // message or, if it has none, a prompt to record again.
        try {
            ((MainActivity) this.activity).api.profileStore.saveVoiceProfile(audio, (String) this.language, (String) this.phraseName);
            AppStore manager = ((MainActivity) this.activity).api;
            String normalized = VoiceProfileStore.normalizeLanguage((String) this.phraseName);
            manager.cache.evict(normalized);
            manager.cacheKeys.evict(normalized);
            VoiceListener listener = manager.listener;
            if (listener != null) {
                listener.onChanged();
            }
            AppStore keyManager = ((MainActivity) this.activity).api;
            // The voice switches to "cloned" only when the profile store now holds a ready profile.
            if (keyManager.profileStore.isProfileReady((String) this.phraseName)) {
                keyManager.selectVoice((String) this.phraseName, "cloned");
            }
            ((SharedPreferences) ((MainActivity) this.activity).session.preferences).edit().putBoolean("spoken_translation", true).apply();
            ((TextView) this.textView).setText(((MainActivity) this.activity).localize("My voice is selected for " + ((String) this.phraseName) + ". Choose it separately for another language."));
            ((TextView) this.textView).setTextColor(((MainActivity) this.activity).accentColor2);
            // Select is enabled only if a voice exists for the key, while play is always enabled
            // after a save.
            MainActivity.setButtonEnabled((Button) this.selectButton, ((MainActivity) this.activity).api.hasAnyVoice((String) this.phraseName));
            MainActivity.setButtonEnabled((Button) this.playButton, true);
            // Runs only while speech is idle and unmuted, and only if speech is off or the
            // session's spoken-translation setting is on. setEnabled gets that setting, so speech
            // that is on is never turned off here.
            if (!((MainActivity) this.activity).api.speech.isSpeaking() && !((MainActivity) this.activity).api.speech.muted && (!((MainActivity) this.activity).api.speech.isEnabled() || ((MainActivity) this.activity).session.isSpokenTranslation())) {
                MainActivity speechActivity = (MainActivity) this.activity;
                speechActivity.api.speech.setEnabled(speechActivity.session.isSpokenTranslation());
            }
            ((DeferredUiTask2) this.callback).run();
        } catch (Exception e) {
            ((TextView) this.textView).setText(((MainActivity) this.activity).localize(e.getMessage() == null ? "Record the phrase again" : e.getMessage()));
            ((TextView) this.textView).setTextColor(((MainActivity) this.activity).errorColor);
        }
    }
}
