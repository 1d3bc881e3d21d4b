package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.util.Log;

import com.dw.communication.TaskRunnable2;

import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Logs proofreading events: a builds each event's parameters on a background thread and hands
 * the event to the sink c. With the log transport off (gm.a false), events are dropped.
 */
public final class b_2 {
    /** The device's language tags, built once for all events. */
    public static s2_2 i;
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new c1_2("MlKitLogger"));

    /** The version that events carry unless f holds one. */
    public static final class Version {
        public final String name;

        public Version(String name) {
            this.name = name;
        }

        public String d() {
            return name;
        }
    }

    public final String a;
    public final String b;
    public final hm c;
    public final Version d;
    public final Optional f;
    public final int h;
    public final gm options;

    public b_2(gm options) {
        this.options = options;
        this.a = "mlkit_genai_proofreading";
        this.b = b_2.class.getPackage() != null ? b_2.class.getPackage().getName() : "";
        this.c = event -> Log.d("b_2", "Logged event " + event.a + " with " + event.b);
        this.d = new Version(String.valueOf(android.os.Build.VERSION.SDK_INT));
        this.f = Optional.empty();
        this.h = options.b;
    }

    public void a(c event, eh name) {
        if (!options.a) {
            return;
        }
        EXECUTOR.execute(new TaskRunnable2(this, event, name, a, 8));
    }
}
