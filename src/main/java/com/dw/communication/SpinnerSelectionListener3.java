/*
 * Applies a voice choice when an item is selected. The VoiceItem comes from the current list and
 * the key from the stored spinner's position. After api.selectVoice, the first callback runs. The
 * one-element arrays are shared with the creator, which can swap the list, flag or callback after
 * this listener is attached.
 */
package com.dw.communication;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.List;

public final class SpinnerSelectionListener3 implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;
    public final boolean[] ignoreEvents;
    public final List[] itemLists;
    public final String[] keys;
    public final Spinner spinner;
    public final Runnable[] callbacks;

    public SpinnerSelectionListener3(MainActivity mainActivity, boolean[] ignoreEvents, List[] itemLists, String[] keys, Spinner spinner, Runnable[] callbacks) {
        this.activity = mainActivity;
        this.ignoreEvents = ignoreEvents;
        this.itemLists = itemLists;
        this.keys = keys;
        this.spinner = spinner;
        this.callbacks = callbacks;
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {}

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // Selections are ignored while ignoreEvents[0] is set or when the position falls outside
        // the current list.
        if (ignoreEvents[0] || position < 0 || position >= itemLists[0].size()) {
            return;
        }

        // A spinner with no selection reports -1, which is clamped here to key 0.
        int selectedPos = Math.max(0, spinner.getSelectedItemPosition());
        VoiceItem voiceItem = (VoiceItem) itemLists[0].get(position);
        activity.api.selectVoice(keys[selectedPos], voiceItem.id);
        callbacks[0].run();
    }
}
