/*
 * Spinner listener with two modes. Mode 0 runs the first callback for any position inside the
 * items array. Mode 1 has the template picker reapply its filter unless the progress bar is
 * visible. Clearing the selection does nothing in either mode.
 */
package com.dw.communication;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final Object callbackOwner;
    public final Object progressBar;

    public SpinnerSelectionListener(String[] items, Runnable[] callbacks) {
        this.mode = 0;
        // In mode 0 the progressBar slot holds the items array and callbackOwner holds the
        // callbacks.
        this.progressBar = items;
        this.callbackOwner = callbacks;
    }

    public SpinnerSelectionListener(TemplatePicker picker, ProgressBar progressBar) {
        this.mode = 1;
        this.callbackOwner = picker;
        this.progressBar = progressBar;
    }

    private void onSelectionStub(AdapterView parent) {
    }

    private void onSelectionReset(AdapterView parent) {
    }

    @Override
    public final void onItemSelected(AdapterView parent, View itemView, int itemPosition, long rowId) {
        switch (mode) {
            case 0:
                // Only callbacks[0] runs, whatever the position; the array length only bounds the
                // check.
                if (itemPosition >= 0 && itemPosition < ((String[]) this.progressBar).length) {
                    ((Runnable[]) this.callbackOwner)[0].run();
                }
                return;
            default:
                // 0 is View.VISIBLE, so the filter is skipped while the progress bar shows.
                if (((ProgressBar) this.progressBar).getVisibility() != 0) {
                    ((TemplatePicker) this.callbackOwner).applyFilter();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        switch (mode) {
            case 0:
            case 1:
            default:
                return;
        }
    }
}
