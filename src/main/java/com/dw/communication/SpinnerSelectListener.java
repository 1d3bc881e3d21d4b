package com.dw.communication;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;
import java.util.function.Consumer;

/**
 * Hands the id at the chosen position to the consumer; ids line up with the spinner's labels.
 * The owner (an AuditActionDialog or a DialogPresenter) is only held.
 */
public final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    public final Object owner;
    public final Consumer consumer;
    public final List ids;
    public final int kind;

    public SpinnerSelectListener(Object owner, Consumer consumer, List ids, int kind) {
        this.owner = owner;
        this.consumer = consumer;
        this.ids = ids;
        this.kind = kind;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        if (position >= 0 && position < ids.size()) {
            consumer.accept(ids.get(position));
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
