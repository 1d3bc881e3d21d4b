package com.dw.communication;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.TaskRunner;
import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Attendance on this phone. Staff check in by scanning a site's rotating code, optionally adding
 * their location and the colleagues found nearby over Bluetooth; records are kept on the phone
 * (newest 60), sent to the company server when signed in, and queued when offline. Sites show
 * their rotating code; company HR can manage company sites and export records from the server.
 * Request codes: 7702 scan a site code, 7703 nearby check, 7704 check-in location, 7705 site
 * location, 7706 CSV export.
 */
public final class AttendanceActivity extends BaseActivity {
    public static final int NONE_CODE = 0;
    public static final int DEFAULT_MODE = 0;
    /** Service UUID that attendance phones advertise and scan for, with the site id as data. */
    private static final ParcelUuid SERVICE_UUID = new ParcelUuid(AttestationTokens.namespace);
    private static final long LOCATION_TIMEOUT_MS = 30000L;
    private static final long SCAN_MS = 12000L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public SharedPreferences prefs;
    public LinearLayout content;
    /** 0 check-in, 1 sites, 2 records. */
    public int panel;
    /** The site whose code is shown, or null. */
    public JSONObject site;
    public ImageView codeImage;
    public TextView codeStatus;
    public TaskRunner codeTicker;
    public String recordType = "arrival";
    /** The scanned site code: its window, SiteInfo and code. */
    public ChunkInfo fix;
    /** When the site code was scanned. */
    public long siteArea;
    /** The scanned site code as text, sent to the server as "qr". */
    public String pendingLabel;
    public LocationSample attachment;
    /** Colleagues found nearby in the last Bluetooth check, -1 before any check. */
    public int nearbyCount = -1;
    public String scanStatus = "";
    public String bluetoothStatus = "";
    public String locationStatus = "";
    public BluetoothLeScanner bleScanner;
    public BleScanCallback bleScanCallback;
    public BluetoothLeAdvertiser advertiser;
    public AdvertiseFailureCallback advertiseCallback;
    public Runnable pendingScan;
    public Runnable pendingCheckIn;
    /** The timeout of the location request that runs, or null. */
    public DispatchRunnable2 locationRequest;
    public CancellationSignal locationCancel;
    public AttendanceLocationListener locationListener;
    public String pendingSiteName;
    public JSONObject pendingRecord;
    public String pendingCsv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("eagle_attendance", MODE_PRIVATE);
        ApiClient.ENDPOINT = getSharedPreferences("dw_config", MODE_PRIVATE).getString("team_api_url", "https://service.example") + "/team-api/v1/attendance";
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(UiStyles.surfaceColor);
        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        View back = UiStyles.createIconButton(this, R.drawable.ic_dw_back, UiStyles.textColor, "Back", false);
        back.setOnClickListener(new AttendanceClickListener2(this, 3));
        header.addView(back, new LinearLayout.LayoutParams(UiStyles.dp(this, 48), UiStyles.dp(this, 48)));
        header.addView(UiStyles.createLabel(this, "Attendance", 18, UiStyles.textColor, 1), new LinearLayout.LayoutParams(0, -2, 1));
        Button checkIn = new Button(this);
        checkIn.setAllCaps(false);
        checkIn.setText("Check in");
        checkIn.setOnClickListener(new AttendanceClickListener2(this, 4));
        header.addView(checkIn);
        Button sites = new Button(this);
        sites.setAllCaps(false);
        sites.setText("Sites");
        sites.setOnClickListener(new AttendanceClickListener2(this, 5));
        header.addView(sites);
        root.addView(header);
        ScrollView scroll = new ScrollView(this);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = UiStyles.dp(this, 16);
        content.setPadding(pad, 0, pad, pad);
        scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        showCheckIn();
        // Check-ins queued while offline go out on the next opening.
        JSONArray queue = getQueue();
        String token = sessionToken();
        if (queue.length() > 0 && token != null) {
            executor.execute(new AttachmentPreparer(this, token, queue, 3));
        }
    }

    public String sessionToken() {
        Session session = new AccountStore(this).loadSession();
        return session == null || !session.signedIn || session.sessionToken == null || session.sessionToken.isEmpty()
                ? null : session.sessionToken;
    }

    public JSONArray loadSites() {
        return readArray("sites");
    }

    public JSONArray loadRecords() {
        return readArray("records");
    }

    public JSONArray getQueue() {
        return readArray("queue");
    }

    private JSONArray readArray(String key) {
        try {
            return new JSONArray(prefs.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** A site key is stored as hex; a bad digit throws NumberFormatException. */
    public static byte[] decodeKey(String hex) {
        if (hex.length() % 2 != 0) throw new NumberFormatException("Odd key length");
        byte[] key = new byte[hex.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return key;
    }

    public void showCheckIn() {
        panel = 0;
        content.removeAllViews();
        LinearLayout kinds = new LinearLayout(this);
        kinds.addView(choice("Arrival", "arrival".equals(recordType), 13), new LinearLayout.LayoutParams(0, -2, 1));
        kinds.addView(choice("Departure", "departure".equals(recordType), 14), new LinearLayout.LayoutParams(0, -2, 1));
        content.addView(kinds);
        String code = fix == null ? "No site code scanned yet."
                : "Site code from " + ((SiteInfo) fix.chunkSha256).name
                + (AttestationTokens.isCurrentWindow(fix, siteArea) ? "" : " (not current)");
        StringBuilder status = new StringBuilder(code);
        if (!locationStatus.isEmpty()) status.append('\n').append(locationStatus);
        if (!scanStatus.isEmpty()) status.append('\n').append(scanStatus);
        else if (nearbyCount >= 0) status.append('\n').append(nearbyCount).append(nearbyCount == 1 ? " colleague nearby." : " colleagues nearby.");
        if (!bluetoothStatus.isEmpty()) status.append('\n').append(bluetoothStatus);
        note(status.toString(), 14, UiStyles.mutedTextColor);
        button("Scan site code", 16);
        button("Check colleagues nearby", 17);
        button(locationRequest != null ? "Stop location" : "Add my location", 18);
        button("Save record", 19);
        button("My records", 15);
        button("My attendance on the server", 11);
    }

    /** Drops finished Bluetooth and location handles, then redraws the check-in panel. */
    public void refreshStatus() {
        if (bleScanCallback == null) pendingScan = null;
        if (locationCancel == null && locationListener == null) locationRequest = null;
        if (panel == 0 && site == null) showCheckIn();
    }

    public void refreshUi() {
        if (panel == 1) showSites(); else if (panel == 2) showRecords(); else showCheckIn();
    }

    public void showSites() {
        panel = 1;
        content.removeAllViews();
        JSONArray sites = loadSites();
        if (sites.length() == 0) note("No sites on this phone yet.", 14, UiStyles.mutedTextColor);
        for (int i = 0; i < sites.length(); i++) {
            JSONObject entry = sites.optJSONObject(i);
            if (entry == null) continue;
            Button row = UiStyles.createTextButton(this, entry.optString("name")
                    + (entry.optBoolean("server") ? " · company site" : ""), R.drawable.ic_eagle_qr, UiStyles.textColor, 48);
            row.setOnClickListener(new AttendanceClickListener(this, entry, 0));
            content.addView(row, new LinearLayout.LayoutParams(-1, -2));
        }
        button("Add a site", 6);
        button("Confirm a site code", 10);
        button("Company sites", 7);
        button("Create a company site", 8);
        button("Export company records", 9);
    }

    /** Shows the site's rotating code; it is redrawn every second while shown. */
    public void showSite() {
        content.removeAllViews();
        note(site.optString("name"), 18, UiStyles.textColor);
        note("Staff scan this code to check in. It changes every 30 seconds.", 14, UiStyles.mutedTextColor);
        codeImage = new ImageView(this);
        int size = UiStyles.dp(this, 240);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        content.addView(codeImage, params);
        codeStatus = note("", 14, UiStyles.mutedTextColor);
        button("Delete site", 2);
        button("All sites", 1);
        handler.removeCallbacks(codeTicker);
        codeTicker = new TaskRunner(this, 5);
        handler.post(codeTicker);
        startAdvertising(site.optString("id"));
    }

    public void showRecords() {
        panel = 2;
        content.removeAllViews();
        JSONArray records = loadRecords();
        if (records.length() == 0) note("No attendance records on this phone.", 14, UiStyles.mutedTextColor);
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record == null) continue;
            Button row = UiStyles.createTextButton(this, describe(record), R.drawable.ic_dw_share, UiStyles.textColor, 48);
            row.setOnClickListener(new AttendanceClickListener(this, record, 1));
            content.addView(row, new LinearLayout.LayoutParams(-1, -2));
        }
        button("Clear records", 12);
    }

    /** Leaves the site code panel: its redraw and advertising stop. */
    public void dismissPanels() {
        handler.removeCallbacks(codeTicker);
        codeTicker = null;
        site = null;
        codeImage = null;
        codeStatus = null;
        stopAdvertising();
    }

    public void stopBluetoothAndLocation() {
        dismissPanels();
        stopScan();
        stopLocationRequest();
    }

    /** Asks for what the request needs and goes on at once when it is already allowed. */
    public void requestPermission(int requestCode) {
        String[] permissions = permissionsFor(requestCode);
        boolean granted = true;
        for (String permission : permissions) {
            granted &= checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsReady(requestCode);
            return;
        }
        boolean location = requestCode == 7704 || requestCode == 7705;
        new AlertDialog.Builder(this)
                .setTitle(location ? "Use your location?" : requestCode == 7702 ? "Use the camera?" : "Find colleagues nearby?")
                .setMessage(location ? "Your position is saved only in this record, to compare it with the site area."
                        : requestCode == 7702 ? "The camera is used only to scan the site code."
                        : "Bluetooth is used only to count colleagues near you for this record.")
                .setNegativeButton("Not now", null)
                .setPositiveButton("Continue", location
                        ? new LocationPermissionClickListener(this, requestCode)
                        : new DialogClickListener(this, permissions, requestCode))
                .show();
    }

    private static String[] permissionsFor(int requestCode) {
        switch (requestCode) {
            case 7702:
                return new String[]{"android.permission.CAMERA"};
            case 7703:
                return Build.VERSION.SDK_INT >= 31
                        ? new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE"}
                        : new String[]{"android.permission.ACCESS_FINE_LOCATION"};
            default:
                return new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode < 7702 || requestCode > 7705) return;
        // Fine location alone is enough; coarse is only asked along with it.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionsReady(requestCode);
        } else {
            pendingSiteName = null;
            pendingRecord = null;
            showToast("Permission was not given.");
        }
    }

    public void onPermissionsReady(int requestCode) {
        switch (requestCode) {
            case 7702:
                startActivityForResult(new Intent(this, CaptureActivity.class), 7702);
                return;
            case 7703:
                startNearbyScan();
                return;
            case 7704:
                startLocation(new AttendanceHandler(this, 0));
                return;
            default:
                startLocation(new AttendanceHandler(this, 1));
        }
    }

    public void startLocation(AttendanceHandler callback) {
        stopLocationRequest();
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        String provider = manager == null ? null
                : manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            locationStatus = "Location is turned off on this phone.";
            pendingSiteName = null;
            pendingRecord = null;
            refreshStatus();
            return;
        }
        DispatchRunnable2 timeout = new DispatchRunnable2(this, manager, 4);
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                locationCancel = new CancellationSignal();
                manager.getCurrentLocation(provider, locationCancel, getMainExecutor(), new CallSession3(this, timeout, callback, 0));
            } else {
                locationListener = new AttendanceLocationListener(this, timeout, callback);
                manager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            locationCancel = null;
            locationListener = null;
            locationStatus = "Location permission is needed.";
            refreshStatus();
            return;
        }
        locationRequest = timeout;
        handler.postDelayed(timeout, LOCATION_TIMEOUT_MS);
        locationStatus = "Getting a location fix...";
        refreshStatus();
    }

    public void stopLocationRequest() {
        if (locationRequest != null) handler.removeCallbacks(locationRequest);
        locationRequest = null;
        if (locationCancel != null) locationCancel.cancel();
        locationCancel = null;
        if (locationListener != null) {
            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (manager != null) manager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /** Adds the fix to the check-in, compared with the scanned site's area when it has one. */
    public static void applyLocationFix(AttendanceActivity activity, Location location) {
        activity.locationRequest = null;
        SiteInfo scanned = activity.fix == null ? null : (SiteInfo) activity.fix.chunkSha256;
        boolean checked = scanned != null && scanned.hasLocation;
        float[] distance = new float[1];
        if (checked) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), scanned.latitude, scanned.longitude, distance);
        }
        int meters = Math.round(distance[0]);
        boolean inside = !checked || meters <= scanned.radius;
        boolean mock = Build.VERSION.SDK_INT >= 31 ? location.isMock() : location.isFromMockProvider();
        int accuracy = Math.round(location.getAccuracy());
        activity.attachment = new LocationSample(location.getLatitude(), location.getLongitude(), accuracy, meters, inside, checked, mock);
        activity.locationStatus = "Location added (±" + accuracy + " m)"
                + (!checked ? "." : inside ? ", inside the site area." : ", " + meters + " m from the site.");
        activity.refreshStatus();
    }

    /** Creates the site that waited for a location, on the server for a company site. */
    public static void saveSiteWithLocation(AttendanceActivity activity, Location location) {
        activity.locationRequest = null;
        String name = activity.pendingSiteName;
        JSONObject company = activity.pendingRecord;
        activity.pendingSiteName = null;
        activity.pendingRecord = null;
        if (name == null) return;
        if (company != null) activity.submitRecord(company, name, location);
        else activity.submitCode(name, location);
    }

    /** Adds a site on this phone with a new key; with a location it gets a 150 m area. */
    public void submitCode(String name, Location location) {
        String label = AttestationTokens.sanitizeLabel(name);
        if (label.isEmpty()) {
            showToast("Enter a site name.");
            return;
        }
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[32];
        random.nextBytes(key);
        byte[] id = new byte[4];
        random.nextBytes(id);
        try {
            JSONObject created = new JSONObject().put("id", RecoveryUtils.toHex(id)).put("name", label)
                    .put("key", RecoveryUtils.toHex(key)).put("hasArea", location != null).put("radius", 150);
            if (location != null) {
                created.put("lat", AttestationTokens.roundTo(4, location.getLatitude()))
                        .put("lon", AttestationTokens.roundTo(4, location.getLongitude()));
            }
            JSONArray sites = loadSites().put(created);
            prefs.edit().putString("sites", sites.toString()).apply();
            site = created;
            showSite();
        } catch (JSONException e) {
            showError("Could not save the site.");
        }
    }

    /** Creates a company site on the server, then reloads that company's sites. */
    public void submitRecord(JSONObject company, String name, Location location) {
        requireAccess(new BoundTaskCallback(company, name, location), result -> {
            showToast("Company site created.");
            new AttendanceHandler(this, 2).onResult(company);
        });
    }

    /** Runs a company request with the signed-in session; the answer goes to callback. */
    public void requireAccess(JsonSource request, AttendanceCallback callback) {
        String token = sessionToken();
        if (token == null) {
            showError("Sign in to your company account to use company attendance.");
            return;
        }
        executor.execute(new ContactListUpdater(this, token, request, callback, 3));
    }

    /** Sends the saved record to the company server when signed in; offline it is queued. */
    public void onRecordSaved(JSONObject record, boolean inside) {
        showToast(inside || fix == null ? "Record saved on this phone." : "Record saved. The site code was not current.");
        String token = sessionToken();
        if (token == null) return;
        try {
            JSONObject body = new JSONObject().put("kind", record.optString("type"))
                    .put("requestId", UUID.randomUUID().toString())
                    .put("bluetoothPeers", record.optInt("bluetoothPeers"));
            if (pendingLabel != null) body.put("qr", pendingLabel);
            JSONObject location = record.optJSONObject("location");
            if (location != null) body.put("location", location).put("mock", location.optBoolean("mock"));
            executor.execute(new ContactListUpdater(this, token, body, record, 2));
        } catch (JSONException e) {
            showError("Could not send the record.");
        }
    }

    /** Records what the server did with the record saved at the given time. */
    public synchronized void markRecordServer(long at, String status) {
        JSONArray records = loadRecords();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record == null || record.optLong("at") != at) continue;
            try {
                record.put("server", status);
            } catch (JSONException ignored) {
            }
        }
        prefs.edit().putString("records", records.toString()).apply();
        if (panel == 2) showRecords();
    }

    public void shareRecord(JSONObject record) {
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Attendance record")
                .putExtra(Intent.EXTRA_TEXT, describe(record)
                        + (record.has("code") ? "\nSite code: " + record.optString("siteId") + "/" + record.optLong("window") + "/" + record.optString("code") : "")),
                "Send to HR"));
    }

    private static String describe(JSONObject record) {
        String text = ("departure".equals(record.optString("type")) ? "Departure · " : "Arrival · ") + record.optString("site")
                + "\n" + DateFormat.getDateTimeInstance().format(new Date(record.optLong("at")))
                + " · " + record.optString("level");
        JSONObject location = record.optJSONObject("location");
        if (location != null) text += "\nLocation ±" + location.optInt("accuracyM") + " m";
        if (record.optInt("bluetoothPeers") > 0) text += "\nColleagues nearby: " + record.optInt("bluetoothPeers");
        String server = record.optString("server");
        return server.isEmpty() ? text : text + "\nServer: " + server;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showError(String message) {
        if (isFinishing()) return;
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", null).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == 7702) {
            readSiteCode(data.getStringExtra("SCAN_RESULT"));
        } else if (requestCode == 7706 && data.getData() != null && pendingCsv != null) {
            executor.execute(new AttachmentPreparer(this, data.getData(), pendingCsv, 2));
            pendingCsv = null;
        }
    }

    /** Reads "eagle-att:v1:site:window:code:lat,lon,radius or -:label" as the check-in's site code. */
    public void readSiteCode(String text) {
        String[] parts = text == null ? new String[0] : text.trim().split(":");
        try {
            if (parts.length != 7 || !"eagle-att".equals(parts[0]) || !"v1".equals(parts[1])
                    || !AttestationTokens.shortIdPattern.matcher(parts[2]).matches()
                    || !AttestationTokens.hexId8Pattern.matcher(parts[4]).matches()) {
                throw new IllegalArgumentException();
            }
            long window = Long.parseLong(parts[3]);
            boolean hasArea = !"-".equals(parts[5]);
            String[] area = hasArea ? parts[5].split(",") : new String[]{"0", "0", "150"};
            String name = new String(Base64.getUrlDecoder().decode(parts[6]), StandardCharsets.UTF_8);
            SiteInfo scanned = new SiteInfo(parts[2], AttestationTokens.sanitizeLabel(name), hasArea,
                    Double.parseDouble(area[0]), Double.parseDouble(area[1]), Integer.parseInt(area[2]));
            fix = new ChunkInfo(window, (Object) scanned, (Object) parts[4]);
            siteArea = System.currentTimeMillis();
            pendingLabel = text.trim();
            showCheckIn();
        } catch (RuntimeException e) {
            showError("This is not an attendance site code.");
        }
    }

    /** Counts attendance phones near this one that advertise the scanned site, for 12 seconds. */
    public void startNearbyScan() {
        stopScan();
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        bleScanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (bleScanner == null) {
            bluetoothStatus = "Turn on Bluetooth to find colleagues nearby.";
            refreshStatus();
            return;
        }
        String siteId = fix == null ? null : ((SiteInfo) fix.chunkSha256).id;
        HashSet found = new HashSet();
        bleScanCallback = new BleScanCallback(this, SERVICE_UUID,
                siteId == null ? null : siteId.getBytes(StandardCharsets.UTF_8), found);
        try {
            bleScanner.startScan(Collections.singletonList(new ScanFilter.Builder().setServiceUuid(SERVICE_UUID).build()),
                    new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), bleScanCallback);
        } catch (SecurityException e) {
            bleScanCallback = null;
            bluetoothStatus = "Bluetooth permission is needed.";
            refreshStatus();
            return;
        }
        if (siteId != null) startAdvertising(siteId);
        bluetoothStatus = "";
        scanStatus = "Looking for colleagues nearby...";
        pendingScan = new DispatchRunnable2(this, found, 3);
        handler.postDelayed(pendingScan, SCAN_MS);
        refreshStatus();
    }

    public void stopScan() {
        if (pendingScan != null) handler.removeCallbacks(pendingScan);
        pendingScan = null;
        if (bleScanner != null && bleScanCallback != null) {
            try {
                bleScanner.stopScan(bleScanCallback);
            } catch (RuntimeException ignored) {
            }
        }
        bleScanCallback = null;
        scanStatus = "";
    }

    /** Makes this phone findable by colleagues checking in at the same site. */
    public void startAdvertising(String siteId) {
        stopAdvertising();
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        advertiser = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeAdvertiser();
        if (advertiser == null) return;
        advertiseCallback = new AdvertiseFailureCallback(this, 0);
        try {
            advertiser.startAdvertising(new AdvertiseSettings.Builder().setConnectable(false).build(),
                    new AdvertiseData.Builder().addServiceData(SERVICE_UUID, siteId.getBytes(StandardCharsets.UTF_8)).build(),
                    advertiseCallback);
        } catch (SecurityException e) {
            advertiseCallback = null;
        }
    }

    public void stopAdvertising() {
        if (advertiser != null && advertiseCallback != null) {
            try {
                advertiser.stopAdvertising(advertiseCallback);
            } catch (RuntimeException ignored) {
            }
        }
        advertiseCallback = null;
    }

    private Button choice(String text, boolean selected, int mode) {
        Button button = new Button(this);
        button.setAllCaps(false);
        button.setText(text);
        button.setTextColor(selected ? UiStyles.accentColor : UiStyles.textColor);
        button.setOnClickListener(new AttendanceClickListener2(this, mode));
        return button;
    }

    private void button(String text, int mode) {
        Button button = new Button(this);
        button.setAllCaps(false);
        button.setText(text);
        button.setOnClickListener(new AttendanceClickListener2(this, mode));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = UiStyles.dp(this, 6);
        content.addView(button, params);
    }

    private TextView note(String text, int size, int color) {
        TextView view = UiStyles.createLabel(this, text, size, color, 0);
        view.setPadding(0, UiStyles.dp(this, 10), 0, UiStyles.dp(this, 6));
        content.addView(view, new LinearLayout.LayoutParams(-1, -2));
        return view;
    }

    @Override
    public void onDestroy() {
        stopBluetoothAndLocation();
        // Sends already started may finish; nothing new is taken.
        executor.shutdown();
        super.onDestroy();
    }
}
