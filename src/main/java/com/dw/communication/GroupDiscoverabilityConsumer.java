package com.dw.communication;

import android.widget.TextView;

import java.util.function.Consumer;

import org.json.JSONObject;

import app.remote.BackendClient;

public final class GroupDiscoverabilityConsumer implements Consumer {
    public final ContactScreen screen;
    public final BackendClient client;
    public final boolean discoverable;

    public GroupDiscoverabilityConsumer(ContactScreen contactScreen, BackendClient backendClient, boolean discoverable) {
        this.screen = contactScreen;
        this.client = backendClient;
        this.discoverable = discoverable;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        ContactScreen contactScreen = this.screen;
        contactScreen.applyDiscoveryResponse((JSONObject) obj);
        BackendClient backendClient = this.client;
        contactScreen.statusText.setText(((MainActivity) backendClient.tertiary).localize(this.discoverable ? "Group is discoverable." : "Group is hidden."));
    }
}
