/*
 * Creates threads named after the background job chosen by kind. Kinds 0, 4, 5, 8, 11, 12 and 13
 * build a plain Thread with a fixed name and set its priority. Every other kind, including any
 * value outside 0 to 13, chooses a name and passes thread creation to StringFormatter.newThread
 * with true.
 */
package com.dw.communication;

import util.StringFormatter;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread;
        String str;
        switch (this.kind) {
            case 0:
                thread = new Thread(runnable, "dw-ai-voice");
                // Priority 4 is one step below Thread.NORM_PRIORITY.
                thread.setPriority(4);
                return thread;
            case 1:
                str = "eagle-live-catalog";
                break;
            case 2:
                str = "eagle-live-pack";
                break;
            case 3:
                str = "eagle-form-space";
                break;
            case 4:
                thread = new Thread(runnable, "eagle-conversation-cache");
                // Priority 1 is Thread.MIN_PRIORITY, so this work yields to busier threads.
                thread.setPriority(1);
                return thread;
            case 5:
                thread = new Thread(runnable, "dw-local-voice-pack");
                thread.setPriority(1);
                return thread;
            case 6:
                int flags = MessagePollingService.NO_FLAGS;
                str = "dw-reliable-alerts";
                break;
            case 7:
                int color = MiniAppActivity.BACKGROUND_COLOR;
                str = "eagle-mini-app";
                break;
            case 8:
                int state = MiniAppContentDownloadService.DEFAULT_STATE;
                thread = new Thread(runnable, "eagle-miniapp-catalog");
                thread.setPriority(1);
                return thread;
            case 9:
                str = "eagle-content-pack";
                break;
            case 10:
                str = "dw-route";
                break;
            case 11:
                thread = new Thread(runnable, "dw-world-voice-model");
                thread.setPriority(1);
                return thread;
            case 12:
                thread = new Thread(runnable, "dw-voice-model");
                thread.setPriority(1);
                return thread;
            case 13:
                thread = new Thread(runnable, "dw-voice-reference");
                // Priority 5 is Thread.NORM_PRIORITY, higher than the other voice threads here.
                thread.setPriority(5);
                return thread;
            // Unmatched kinds, such as 14 or -1, get the "webview-startup" name.
            default:
                str = "webview-startup";
                break;
        }
        return StringFormatter.newThread(runnable, str, true);
    }
}
