/*
 * Creates threads for executors, giving each a fixed name chosen by index so the source of each
 * worker thread can be told apart. Most indexes delegate to StringFormatter.createThread with true
 * as its third argument. Indexes 2 and 13 build daemon threads directly at lowered priorities, and
 * 15 and 16 build plain named threads. Any other index gives an unnamed thread.
 */
package com.dw.communication;

import java.util.concurrent.ThreadFactory;

import util.StringFormatter;

public final
class NamedThreadFactory2 implements ThreadFactory
{
    /**
     * Fixed at construction, so one factory instance names every thread it makes the same way.
     */
    public final int index;

    public NamedThreadFactory2(int index)
    {
        this.index = index;
    }

    public final java.lang.Thread newThread(Runnable runnable)
    {
        switch (index) {
            case 0:
                return StringFormatter.createThread(runnable, "eagle-approvals", true);
            case 1:
                return StringFormatter.createThread(runnable, "eagle-audit-actions", true);
            case 2: {
                java.lang.Thread captionThread = new java.lang.Thread(runnable, "eagle-call-captions");
                // Priority 4 is one below Thread.NORM_PRIORITY, so caption work yields slightly to
                // normal threads.
                captionThread.setPriority(4);
                // As a daemon, this thread does not keep the process alive on its own.
                captionThread.setDaemon(true);
                return captionThread;
            }
            case 3:
                return StringFormatter.createThread(runnable, "eagle-chat-forms", true);
            case 4:
                return StringFormatter.createThread(runnable, "dw-update-metadata", true);
            case 5:
                return StringFormatter.createThread(runnable, "dw-update-deadline", true);
            case 6:
                return StringFormatter.createThread(runnable, "eagle-discovery", true);
            case 7:
                return StringFormatter.createThread(runnable, "eagle-fcm-lifecycle", true);
            case 8:
                return StringFormatter.createThread(runnable, "eagle-play-catalog", true);
            case 9:
                return StringFormatter.createThread(runnable, "eagle-play-catalog-close", true);
            case 10:
                return StringFormatter.createThread(runnable, "eagle-play-catalog-timeout", true);
            case 11:
                return StringFormatter.createThread(runnable, "eagle-professional-profile", true);
            case 12:
                return StringFormatter.createThread(runnable, "eagle-team-work", true);
            case 13: {
                java.lang.Thread voiceNoteThread = new java.lang.Thread(runnable, "eagle-voice-note-transcription");
                // Priority 1 is Thread.MIN_PRIORITY, the lowest available.
                voiceNoteThread.setPriority(1);
                voiceNoteThread.setDaemon(true);
                return voiceNoteThread;
            }
            case 14:
                return StringFormatter.createThread(runnable, "eagle-work-home", true);
            case 15:
                // Not marked daemon here, so it inherits the daemon flag of the thread that calls
                // newThread; the same holds for the next case.
                return new java.lang.Thread(runnable, "UpdateListenerExecutor");
            case 16:
                return new java.lang.Thread(runnable, "AssetPackBackgroundExecutor");
            default:
                // Any other index returns a plain thread around the runnable.
                return new java.lang.Thread(runnable);
        }
    }
}
