package com.dw.communication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The full-screen ringing screen that the incoming-call notification opens, over the lock screen.
 * Answer and Decline go to CallActionReceiver as broadcasts. While open it is listed in
 * CallNotifications.listeners (code 0), so cancelling the call's notification closes it.
 */
public final class IncomingCallActivity extends Activity {
    public CallEvent currentCall;
    public ActivityHolder holder;
    public TextView callerView;
    public TextView typeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallWindowHelper.showIncomingOverLockScreen(this);
        CallWindowHelper.turnScreenOnForIncomingCall(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        currentCall = ChatUtils.readIncomingCall(getIntent());
        // Opened without a call (or with a blank object id): nothing to answer.
        if (currentCall == null) {
            finishAndRemoveTask();
            return;
        }
        holder = new ActivityHolder(this, 0);
        CallNotifications.listeners.add(holder);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.rgb(16, 24, 32));
        int pad = UiStyles.dp(this, 24);
        root.setPadding(pad, pad, pad, pad);
        callerView = UiStyles.createLabel(this, "", 28, Color.WHITE, 1);
        callerView.setGravity(Gravity.CENTER);
        root.addView(callerView);
        typeView = UiStyles.createLabel(this, "", 16, Color.rgb(190, 200, 210), 0);
        typeView.setGravity(Gravity.CENTER);
        typeView.setPadding(0, UiStyles.dp(this, 10), 0, UiStyles.dp(this, 48));
        root.addView(typeView);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        Button decline = UiStyles.createTextButton(this, "Decline", R.drawable.ic_dw_close, Color.WHITE, 64);
        decline.setBackground(UiStyles.createRoundedDrawable(this, Color.rgb(211, 57, 53), 32, 0, 0));
        decline.setOnClickListener(new CallActionListener(this, 0));
        Button answer = UiStyles.createTextButton(this, "Answer", R.drawable.ic_dw_call, Color.WHITE, 64);
        answer.setBackground(UiStyles.createRoundedDrawable(this, Color.rgb(36, 156, 80), 32, 0, 0));
        answer.setOnClickListener(new CallActionListener(this, 1));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1);
        params.setMargins(UiStyles.dp(this, 8), 0, UiStyles.dp(this, 8), 0);
        buttons.addView(decline, params);
        buttons.addView(answer, new LinearLayout.LayoutParams(params));
        root.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
        showCall();
    }

    /** A newer ring for this screen (SINGLE_TOP) replaces the call shown. */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        CallEvent call = ChatUtils.readIncomingCall(intent);
        if (call != null && callerView != null) {
            currentCall = call;
            showCall();
        }
    }

    public void showCall() {
        String caller = ChatUtils.trimToEmpty(currentCall.caller);
        callerView.setText(caller.isEmpty() ? "DW call" : caller);
        typeView.setText("video".equalsIgnoreCase(currentCall.callType) ? "Incoming video call" : "Incoming voice call");
    }

    @Override
    public void onDestroy() {
        if (holder != null) {
            CallNotifications.listeners.remove(holder);
        }
        super.onDestroy();
    }
}
