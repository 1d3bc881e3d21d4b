/*
 * Shows a localized status message in the view held by the Bluetooth peer manager's store. Mode 0
 * only sets the text; other modes also show it as a long toast. Because it touches views, it
 * belongs on the UI thread.
 */
package com.dw.communication;

import android.widget.TextView;
import android.widget.Toast;

public final class TextUpdateTask implements Runnable {
    public final int mode;
    public final BluetoothPeerManager holder;
    public final String text;

    public TextUpdateTask(BluetoothPeerManager bluetoothPeerManager, String str, int mode) {
        this.mode = mode;
        this.holder = bluetoothPeerManager;
        this.text = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        switch (this.mode) {
            case 0:
                MessageSink sink = this.holder.store;
                ((TextView) sink.statusView).setText(((MainActivity) sink.activity).localize(this.text));
                return;
            default:
                MessageSink sink2 = this.holder.store;
                ((TextView) sink2.statusView).setText(((MainActivity) sink2.activity).localize(this.text));
                Toast.makeText((MainActivity) sink2.activity, ((MainActivity) sink2.activity).localize(this.text), 1).show();
                return;
        }
    }
}
