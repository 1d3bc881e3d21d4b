package com.dw.communication;

import java.util.Locale;
import java.util.function.Function;

/**
 * Sort keys for the nearby peer list (BluetoothPeerManager.publishPeers): kind 1 puts peers that
 * can take messages first, kind 0 then orders by name (case-insensitive), falling back to the
 * address for unnamed peers.
 */
public final class PeerSortKey implements Function<Object, String> {
    public final int kind;

    public PeerSortKey(int kind) {
        this.kind = kind;
    }

    @Override
    public String apply(Object item) {
        BleDeviceInfo peer = (BleDeviceInfo) item;
        if (kind == 1) {
            return peer.ready ? "0" : "1";
        }
        String name = peer.name == null || peer.name.trim().isEmpty() ? peer.address : peer.name;
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }
}
