/*
 * Runs a Bluetooth LE nearby session. It publishes a GATT service with a readable identity
 * characteristic and a writable message characteristic. It scans for phones advertising the same
 * service UUID, connects to each, reads its identity and sends messages to it as queued chunks.
 * The peers map, keyed by device address, holds the state that the callbacks share, and peer lists
 * and errors reach the main looper through post. start sets everything up; stopAllInner, also run
 * by close and at the start of start, tears it all down and publishes an empty list.
 */
package com.dw.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import app.bridge.TaskRunner;
import model.AccountStore;
import app.remote.BackendClient;

import java.security.KeyPair;
import java.security.PublicKey;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;

public final class BluetoothPeerManager implements AutoCloseable {

    /**
     * The scan filter and the advertisement both use this UUID, so only phones publishing this
     * service are found.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("eb5d4e30-3775-4e79-9c21-bb5014192f11");
    public static final UUID IDENTITY_CHARACTERISTIC_UUID = UUID.fromString("eb5d4e31-3775-4e79-9c21-bb5014192f11");
    public static final UUID MESSAGE_CHARACTERISTIC_UUID = UUID.fromString("eb5d4e32-3775-4e79-9c21-bb5014192f11");

    /**
     * Caps the peers map; onScanResult evicts stale entries only when this limit is reached.
     */
    private static final int MAX_PEERS = 24;
    /**
     * Upper bound on the ids markSeen remembers; older ids are evicted in insertion order.
     */
    private static final int MAX_SEEN_MESSAGES = 256;

    public final Context context;
    public final MessageSink store;
    public final SecureStore listener;
    public final BluetoothManager bluetoothManager;
    public final BluetoothAdapter adapter;
    /**
     * Bound to the main looper, so anything passed to post runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public BluetoothLeScanner scanner;
    public BluetoothLeAdvertiser advertiser;
    public BluetoothGattServer gattServer;
    public KeyPair identityKeyPair;
    public byte[] identityBytes;

    public final ChunkAssembler peerStore = new ChunkAssembler(0);
    public final LinkedHashMap<String, BleConnection> peers = new LinkedHashMap<>();
    public final LinkedHashSet<String> seenMessages = new LinkedHashSet<>();

    /**
     * Cleared first by stopAllInner; readIdentity, drainWriteQueue and onScanResult check it and
     * do nothing once it is false.
     */
    public boolean active;
    public String displayName = "Eagle user";
    public final TaskRunner timeoutTask = new TaskRunner((Object) this, 13);
    public final NearbyScanCallback scanCallback = new NearbyScanCallback(this);
    public final AdvertiseFailureCallback advertiseCallback = new AdvertiseFailureCallback(this, 1);
    public final NearbyGattServerCallback readCallback = new NearbyGattServerCallback(this);
    public final GattCallbackHandler gattCallback = new GattCallbackHandler(this);

    public BluetoothPeerManager(MainActivity activity, SecureStore listener, MessageSink store) {
        this.context = activity.getApplicationContext();
        this.listener = listener;
        this.store = store;
        this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    /**
     * Starts nearby direct under the given name: a new key pair for this session, the signed identity (timeoutTask
     * refreshes it), the GATT inbox (NearbyGattServerCallback advertises once it is published) and the scan for
     * phones that advertise theirs. The empty peer list is published first.
     */
    public final void start(String name) throws Exception {
        // Closes any earlier session first, so calling start twice does not leave a scanner or
        // server open.
        stopAllInner();
        if (adapter == null) {
            throw new IllegalStateException("Nearby device scanning is unavailable.");
        }
        active = true;
        displayName = name;
        identityKeyPair = IdentityCodec.generateKeyPair();
        timeoutTask.run();
        // The GATT server must be open before the service is added; a null server ends start with
        // an exception and no scan is started.
        gattServer = bluetoothManager.openGattServer(context, readCallback);
        if (gattServer == null) {
            throw new IllegalStateException("This phone could not publish its nearby inbox.");
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(IDENTITY_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        service.addCharacteristic(new BluetoothGattCharacteristic(MESSAGE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        gattServer.addService(service);
        startScanning();
    }

    /**
     * Uses the exception's trimmed message, or the fallback when it is null or blank; a message of
     * "  timed out " gives "timed out".
     */
    public static String messageOf(Exception exception, String fallback) {
        String text = exception.getMessage();
        return text == null || text.trim().isEmpty() ? fallback : text.trim();
    }

    /**
     * Builds an info object per peer, sorts it by PeerSortKey(1), then PeerSortKey(0), and posts
     * the list to the main looper.
     */
    public final void publishPeers() {
        ArrayList list = new ArrayList<>();
        for (BleConnection peer : peers.values()) {
            list.add(peer.buildInfo());
        }
        list.sort(Comparator.comparing(new PeerSortKey(1)).thenComparing(new PeerSortKey(0)));
        post(new ScheduledTask(this, list, 8));
    }

    public final void readIdentity(BleConnection peer) {
        if (active) {
            BluetoothGatt gatt = peer.gatt;
            if (gatt != null) {
                BluetoothGattCharacteristic characteristic = peer.identityCharacteristic;
                // The pending flag allows only one identity read per peer at a time;
                // onIdentityRead clears it when the read finishes.
                if (characteristic != null && !peer.identityReadPending) {
                    peer.identityReadPending = true;
                    // A false return means the read was never issued, so the flag is cleared at
                    // once and no callback will arrive.
                    if (!gatt.readCharacteristic(characteristic)) {
                        peer.identityReadPending = false;
                        reportError("A nearby phone did not expose its verified identity.");
                    }
                }
            }
        }
    }

    // Returns true the first time an id is seen; keeps only the most recent ids.
    public final boolean markSeen(String id) {
        // Synchronized on the set itself, as ids may arrive from Bluetooth callback threads.
        synchronized (seenMessages) {
            if (!seenMessages.contains(id)) {
                seenMessages.add(id);
                // LinkedHashSet iterates in insertion order, so the first element is the oldest;
                // adding the 257th id removes the first one added. Seeing an id again does not
                // move it forward.
                while (seenMessages.size() > MAX_SEEN_MESSAGES) {
                    seenMessages.remove(seenMessages.iterator().next());
                }
                return true;
            }
        }
        return false;
    }

    public final void startAdvertising() {
        BluetoothLeAdvertiser leAdvertiser = adapter.getBluetoothLeAdvertiser();
        advertiser = leAdvertiser;
        // Without an advertiser the scan keeps running; this phone can still find others, but they
        // cannot find it.
        if (leAdvertiser == null) {
            post(new TextUpdateTask(this, "This phone can find nearby users, but cannot advertise its inbox.", 0));
            return;
        }
        // Low-latency mode, connectable, timeout 0 so advertising does not stop by itself, medium
        // transmit power. The device name is left out of the packet, which carries only the
        // service UUID.
        leAdvertiser.startAdvertising(new AdvertiseSettings.Builder().setAdvertiseMode(2).setConnectable(true)
                        .setTimeout(0).setTxPowerLevel(2).build(),
                new AdvertiseData.Builder().setIncludeDeviceName(false).addServiceUuid(new ParcelUuid(SERVICE_UUID)).build(),
                advertiseCallback);
    }

    public final void startScanning() {
        // A missing scanner throws, ending start with an exception after the GATT server was
        // opened.
        if ((scanner = adapter.getBluetoothLeScanner()) == null) {
            throw new IllegalStateException("Nearby device scanning is unavailable.");
        }
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID)).build();
        // Scan mode 2 is low latency; matches go to scanCallback.
        scanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().setScanMode(2).build(), scanCallback);
    }

    public final void stopAllInner() {
        active = false;
        // Removes any queued run of the identity refresh so it does not fire after the session
        // ends.
        handler.removeCallbacks(timeoutTask);
        // Each release step has its own try, so a failure in one does not skip the rest.
        try {
            BluetoothLeScanner currentScanner = scanner;
            if (currentScanner != null) {
                currentScanner.stopScan(scanCallback);
            }
        } catch (Exception ignored) {
        }
        try {
            BluetoothLeAdvertiser currentAdvertiser = advertiser;
            if (currentAdvertiser != null) {
                currentAdvertiser.stopAdvertising(advertiseCallback);
            }
        } catch (Exception ignored) {
        }
        // Iterates over a copy of the values before peers.clear.
        for (BleConnection peer : new ArrayList<>(peers.values())) {
            try {
                BluetoothGatt gatt = peer.gatt;
                if (gatt != null) {
                    gatt.close();
                }
            } catch (Exception ignored) {
            }
        }
        peers.clear();
        ChunkAssembler assembler = peerStore;
        // The assembler is cleared under its own lock, as other code may use it from another
        // thread.
        synchronized (assembler) {
            assembler.entries.clear();
        }
        try {
            BluetoothGattServer server = gattServer;
            if (server != null) {
                server.close();
            }
        } catch (Exception ignored) {
        }
        scanner = null;
        advertiser = null;
        gattServer = null;
        identityBytes = null;
        identityKeyPair = null;
        // Posts an empty list so observers drop every peer shown.
        publishPeers();
    }

    /**
     * Sends at most one chunk per call; the next chunk is sent only when this is called again.
     */
    public final void drainWriteQueue(BleConnection peer) {
        if (active) {
            ArrayDeque pendingWrites = peer.pendingWrites;
            if (pendingWrites != null) {
                byte[] chunk = (byte[]) pendingWrites.pollFirst();
                // An empty queue means the message is fully written: the queue is dropped and
                // completion is posted for this peer.
                if (chunk == null) {
                    peer.pendingWrites = null;
                    post(new ScheduledTask(this, peer, 7));
                    return;
                }
                int status;
                // API 33 and later write through WriteCompat, which returns a status code; older
                // versions set write type 2 (with response) and the value on the characteristic,
                // and map the boolean result to 0 or -1.
                if (Build.VERSION.SDK_INT >= 33) {
                    status = WriteCompat.writeCharacteristic(peer.gatt, peer.writeCharacteristic, chunk);
                } else {
                    peer.writeCharacteristic.setWriteType(2);
                    peer.writeCharacteristic.setValue(chunk);
                    status = peer.gatt.writeCharacteristic(peer.writeCharacteristic) ? 0 : -1;
                }
                // Any non-zero status discards the rest of the queue, so a partly sent message is
                // not resumed.
                if (status != 0) {
                    peer.pendingWrites = null;
                    reportError("The nearby phone stopped accepting the message.");
                }
            }
        }
    }

    public final void post(Runnable runnable) {
        // Each runnable is wrapped in a ScheduledTask before being handed to the main-looper
        // handler.
        handler.post(new ScheduledTask(this, runnable, 6));
    }

    @Override
    public final void close() {
        stopAllInner();
    }

    public final void onScanResult(ScanResult result) {
        if (active && result != null && result.getDevice() != null) {
            String address = result.getDevice().getAddress();
            BleConnection existing = peers.get(address);
            long now = System.currentTimeMillis();
            // A known address only refreshes lastSeen and republishes; the signal strength read
            // here is not stored.
            if (existing != null) {
                result.getRssi();
                existing.lastSeen = now;
                publishPeers();
                return;
            }
            // When full, every peer not seen for more than 45000 ms is removed and its GATT
            // closed. Example: with 24 peers and one last seen 50 s ago, that one goes and the new
            // device fits.
            if (peers.size() >= MAX_PEERS) {
                // Drop peers that have not been seen recently to make room.
                ArrayList<String> stale = new ArrayList<>();
                for (Map.Entry<String, BleConnection> entry : peers.entrySet()) {
                    if (now - entry.getValue().lastSeen > 45000L) {
                        stale.add(entry.getKey());
                    }
                }
                for (String key : stale) {
                    BleConnection removed = peers.remove(key);
                    if (removed != null) {
                        BluetoothGatt gatt = removed.gatt;
                        if (gatt == null) {
                            continue;
                        }
                        try {
                            gatt.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            // If no peer was stale the map is still full and this result is dropped.
            if (peers.size() < MAX_PEERS) {
                BleConnection peer = new BleConnection(result.getDevice(), result.getRssi(), now);
                // The peer is stored by address before connecting, so findPeer can resolve it in
                // the GATT callbacks.
                peers.put(address, peer);
                publishPeers();
                BluetoothDevice device = result.getDevice();
                // Transport 2 is BluetoothDevice.TRANSPORT_LE.
                peer.gatt = device.connectGatt(context, false, gattCallback, 2);
            }
        }
    }

    public final void reportError(String message) {
        // Mode 1 of TextUpdateTask, unlike the mode 0 notice posted when advertising is
        // unavailable.
        post(new TextUpdateTask(this, message, 1));
    }

    public final void onIdentityRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        BleConnection peer = findPeer(gatt);
        if (peer != null && characteristic != null && IDENTITY_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
            // The read has finished either way, so a later MTU change may read again.
            peer.identityReadPending = false;
            // Status 0 is GATT success; the handshake is parsed against the current time, and the
            // peer's status becomes the fingerprint of its public key encoding.
            if (status == 0 && value != null) {
                try {
                    BackendClient identity = IdentityCodec.parseHandshake(System.currentTimeMillis(), value);
                    peer.service = identity;
                    peer.name = (String) identity.context;
                    peer.status = IdentityCodec.fingerprint(((PublicKey) identity.secondary).getEncoded());
                    publishPeers();
                    return;
                } catch (Exception exception) {
                    // A rejected handshake leaves the peer's earlier identity fields unchanged.
                    reportError(messageOf(exception, "A nearby phone identity was rejected."));
                    return;
                }
            }
            reportError("A nearby phone identity could not be verified.");
        }
    }

    /**
     * Returns null when the GATT or its device is null or the address is not in peers.
     */
    public final BleConnection findPeer(BluetoothGatt gatt) {
        if (gatt != null && gatt.getDevice() != null) {
            String address = gatt.getDevice().getAddress();
            return peers.get(address);
        }
        return null;
    }
}
