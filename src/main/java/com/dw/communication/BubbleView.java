package com.dw.communication;

/**
 * The bubble of one chat message, at most the width MaxWidthLinearLayout gives a bubble (the first
 * commit's message menu, AttachmentPreparer 22, takes it as one). bubbleColor 0 means the default
 * color of its direction.
 */
public final class BubbleView extends MaxWidthLinearLayout {
    public int bubbleColor;

    public BubbleView(MainActivity activity) {
        super(activity, false);
    }
}
