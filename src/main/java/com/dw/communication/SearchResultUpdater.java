/*
 * Applies the result of one user-list page request on the UI side. It drops the result unless its
 * request id still matches the shared latest id. Otherwise it re-enables refresh and then either
 * reports the failure, or refills the shared list, renders it into the container, shows the
 * displayed range and sets the paging buttons.
 */
package com.dw.communication;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public final class SearchResultUpdater implements Runnable {
	public final MainActivity activity;
    public final int requestId;
    /**
     * Element 0 holds the id of the newest request; the array is shared so that ids issued after
     * this task was created are seen when it runs.
     */
    public final int[] latestRequest;
    public final ImageButton refreshButton;
    public final ChatOptions result;
    public final TextView statusText;
    public final ArrayList list;
    public final LinearLayout container;
    public final int offset;
    public final Button prevButton;
    public final Button nextButton;

	public SearchResultUpdater(MainActivity activity, int requestId, int[] latestRequest, ImageButton refreshButton, ChatOptions result, TextView statusText, ArrayList list, LinearLayout container, int offset, Button prevButton, Button nextButton) {
		this.activity = activity;
        this.requestId = requestId;
        this.latestRequest = latestRequest;
        this.refreshButton = refreshButton;
        this.result = result;
        this.statusText = statusText;
        this.list = list;
        this.container = container;
        this.offset = offset;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
	}

	public final void run() {
		MainActivity activity = this.activity;
        int requestId = this.requestId;
        int[] latest = this.latestRequest;
        View refreshButton = this.refreshButton;
        ChatOptions result = this.result;
        TextView statusText = this.statusText;
        ArrayList list = this.list;
        LinearLayout container = this.container;
        int offset = this.offset;
        View prevButton = this.prevButton;
        View nextButton = this.nextButton;
		boolean enabledPause = MainActivity.previewsPaused;
		// Ignore results of a request that has since been superseded
		if (requestId != latest[0]) {
			return;
		}
		refreshButton.setEnabled(true);
		boolean hasPrevious = false;
		if (!result.enabled) {
			statusText.setText(activity.localize("Could not load users"));
			Toast.makeText(activity, (String) result.payload, 1).show();
			return;
		}
		ArrayList all = result.items;
		// The list is refilled in place, so every holder of this same list sees the new page.
		list.clear();
		list.addAll(all);
		activity.showUsers(container, list, "");
		// For offset 20, 10 items and count 57 this gives "21-30 / 57"; an empty page at offset 20
		// gives "0-20 / 57".
		String status = (all.isEmpty() ? 0 : offset + 1) + "-" + (all.size() + offset) + " / " + result.count;
		statusText.setText(status);
		if (offset > 0) {
			hasPrevious = true;
		}
		prevButton.setEnabled(hasPrevious);
		nextButton.setEnabled(result.visible);
	}
}
