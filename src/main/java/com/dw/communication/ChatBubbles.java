package com.dw.communication;

import android.graphics.drawable.GradientDrawable;

/**
 * Shapes message bubbles. Messages of one sender in a row join: the corners they share, on the
 * sender's side, are drawn tight.
 */
public final class ChatBubbles {
    public static final int RADIUS_DP = 18;
    public static final int JOINED_RADIUS_DP = 4;

    public static void styleBubble(BubbleView bubble, int color, boolean outgoing, boolean joinsPrevious, boolean joinsNext) {
        float round = UiStyles.dp(bubble.getContext(), RADIUS_DP);
        float tight = UiStyles.dp(bubble.getContext(), JOINED_RADIUS_DP);
        float top = joinsPrevious ? tight : round;
        float bottom = joinsNext ? tight : round;
        // Corner order: top-left, top-right, bottom-right, bottom-left, two values each.
        float[] radii = outgoing
                ? new float[] {round, round, top, top, bottom, bottom, round, round}
                : new float[] {top, top, round, round, round, round, bottom, bottom};
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadii(radii);
        bubble.setBackground(background);
    }
}
