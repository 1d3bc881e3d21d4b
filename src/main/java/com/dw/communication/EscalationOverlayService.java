package com.dw.communication;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows an important message as a card over other apps. MessagePollingService starts it with
 * SHOW_ESCALATION; the card stays until the user opens the conversation, dismisses it, or a minute
 * passes. Each start replaces the card, and every way out stops the service with that start's id.
 */
public final class EscalationOverlayService extends Service {
    private static final long SHOW_MS = 60000L;

    /** 1 while a card is on screen, 0 otherwise. */
    public static int overlayState;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public WindowManager windowManager;
    public LinearLayout overlayView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without the action or the overlay permission there is nothing to show.
        if (intent == null || !"com.dw.communication.SHOW_ESCALATION".equals(intent.getAction())
                || !Settings.canDrawOverlays(this)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        removeOverlay();
        String conversationId = value(intent, "conversationId");
        String title = value(intent, "title");

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        int pad = UiStyles.dp(this, 16);
        card.setPadding(pad, pad, pad, UiStyles.dp(this, 8));
        card.setBackground(UiStyles.createRoundedDrawable(this, -1, 16, 1, UiStyles.dividerColor));
        card.setElevation(UiStyles.dp(this, 8));
        TextView heading = UiStyles.createLabel(this,
                title.isEmpty() ? "Important message" : "Important - " + title, 16, UiStyles.textColor, 1);
        card.addView(heading);
        TextView body = UiStyles.createLabel(this, value(intent, "body"), 14, UiStyles.textColor, 0);
        body.setMaxLines(4);
        body.setPadding(0, UiStyles.dp(this, 6), 0, UiStyles.dp(this, 6));
        card.addView(body);
        LinearLayout actions = new LinearLayout(this);
        actions.setGravity(Gravity.END);
        Button dismiss = new Button(this);
        dismiss.setText("Dismiss");
        dismiss.setAllCaps(false);
        dismiss.setOnClickListener(new ActionClickListener3(this, startId, 2));
        actions.addView(dismiss);
        Button open = new Button(this);
        open.setText("Open");
        open.setAllCaps(false);
        open.setOnClickListener(new OpenConversationClickListener(this, conversationId, startId));
        actions.addView(open);
        card.addView(actions);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        params.y = UiStyles.dp(this, 24);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        try {
            windowManager.addView(card, params);
        } catch (RuntimeException e) {
            // The permission can be withdrawn between the check and the add.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        overlayView = card;
        overlayState = 1;
        handler.postDelayed(new DelayedTask(this, startId, 2), SHOW_MS);
        return START_NOT_STICKY;
    }

    /** Takes the card off the screen; the service itself keeps running until stopSelf. */
    public void removeOverlay() {
        handler.removeCallbacksAndMessages(null);
        if (overlayView != null && windowManager != null) {
            try {
                windowManager.removeView(overlayView);
            } catch (RuntimeException ignored) {
            }
        }
        overlayView = null;
        overlayState = 0;
    }

    @Override
    public void onDestroy() {
        removeOverlay();
        super.onDestroy();
    }

    private static String value(Intent intent, String key) {
        String text = intent.getStringExtra(key);
        return text == null ? "" : text.trim();
    }
}
