/*
 * Completion callback for a discoverability change: it applies the JSON response to the
 * people-search dialog, then sets a localized status line that depends on the requested setting.
 */
package com.dw.communication;

import android.widget.TextView;

import java.util.function.Consumer;

import org.json.JSONObject;

import app.remote.BackendClient;

public final class GroupDiscoverabilityConsumer implements Consumer {
    public final PeopleSearchDialog screen;
    public final BackendClient client;
    public final boolean discoverable;

    public GroupDiscoverabilityConsumer(PeopleSearchDialog contactScreen, BackendClient backendClient, boolean discoverable) {
        this.screen = contactScreen;
        this.client = backendClient;
        this.discoverable = discoverable;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        PeopleSearchDialog contactScreen = this.screen;
        contactScreen.applyDiscoveryResponse((JSONObject) obj);
        BackendClient backendClient = this.client;
        // The message follows the discoverable flag captured at construction, not the response;
        // localization goes through the MainActivity held in the client's tertiary field.
        contactScreen.statusText.setText(((MainActivity) backendClient.tertiary).localize(this.discoverable ? "Group is discoverable." : "Group is hidden."));
    }
}
