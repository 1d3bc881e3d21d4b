package com.dw.communication;

import android.content.Context;
import android.widget.LinearLayout;

/** The bubble of one chat message. bubbleColor 0 means the default color of its direction. */
public final class BubbleView extends LinearLayout {
    public int bubbleColor;

    public BubbleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
