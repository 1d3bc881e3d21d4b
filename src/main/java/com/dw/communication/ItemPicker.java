package com.dw.communication;

import android.view.View;
import android.widget.TextView;
import org.json.JSONObject;

/**
 * A stepped picker: a list of items, and then the chosen item with its value. ActionClickListener4
 * (kinds 3 and 4) chooses an item or runs an action while the picker is active and no request is
 * running.
 */
final class ItemPicker {
    /** Whether a request of this picker is running; choices wait for it. */
    static final class RequestState {
        boolean busy;

        boolean isBusy() {
            return busy;
        }
    }

    /** The value a newly chosen item starts from. */
    static final class Defaults {
        final String value;

        Defaults(String value) {
            this.value = value;
        }
    }

    final RequestState requestState = new RequestState();
    final Defaults defaults;
    final View listView;
    final TextView valueView;
    JSONObject selectedItem;
    String currentValue;
    int step = 1;
    boolean active = true;

    ItemPicker(View listView, TextView valueView, String defaultValue) {
        this.listView = listView;
        this.valueView = valueView;
        this.defaults = new Defaults(defaultValue);
        this.currentValue = defaultValue;
    }

    boolean isActive() {
        return active;
    }

    // Step 3 shows the chosen item with its value; earlier steps show the list.
    void render() {
        if (step >= 3 && selectedItem != null) {
            valueView.setText(selectedItem.optString("title", selectedItem.optString("id")) + ": " + currentValue);
            valueView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            valueView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
