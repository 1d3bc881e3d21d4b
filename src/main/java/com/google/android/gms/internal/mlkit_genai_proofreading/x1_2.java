package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A connection to the AICore service: g binds it (and restarts the unbind timer), a gives the
 * current binding, c unbinds. i is the context and h the worker executor.
 */
public final class x1_2 implements ServiceConnection {
    public static final ComponentName r = new ComponentName("com.google.android.aicore", "com.google.android.apps.aicore.service.AiCoreService");

    /** One binding of the service; a gives its binder once connected. */
    public static final class Binding {
        private final l4_2 binder = new l4_2();

        public l4_2 a() {
            return binder;
        }
    }

    public final Context i;
    public final Executor h;
    public final e1_2 config;
    private Binding binding;
    private ScheduledFuture unbindTimer;

    public x1_2(e1_2 config) {
        this.config = config;
        this.i = config.a;
        this.h = config.b;
    }

    public synchronized void g() {
        if (binding == null) {
            binding = new Binding();
            Intent intent = new Intent().setComponent(r);
            if (!i.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                binding.a().setException(disconnected());
                binding = null;
                return;
            }
        }
        if (unbindTimer != null) {
            unbindTimer.cancel(false);
        }
        unbindTimer = config.e.schedule(this::c, config.d.toMillis(), TimeUnit.MILLISECONDS);
    }

    public synchronized Binding a() {
        if (binding == null) {
            g();
        }
        if (binding == null) {
            Binding failed = new Binding();
            failed.a().setException(disconnected());
            return failed;
        }
        return binding;
    }

    public synchronized void c() {
        if (unbindTimer != null) {
            unbindTimer.cancel(false);
            unbindTimer = null;
        }
        if (binding != null) {
            binding.a().setException(disconnected());
            binding = null;
            try {
                i.unbindService(this);
            } catch (IllegalArgumentException notBound) {
                // The service was never bound.
            }
        }
    }

    /** The failure of a binder future whose service went away or could not be bound. */
    private static d1_2 disconnected() {
        return d1_2.b(6, "AICore service disconnected", null);
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        if (binding != null) {
            binding.a().set(service);
        }
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        if (binding != null) {
            binding.a().setException(disconnected());
            binding = null;
            try {
                i.unbindService(this);
            } catch (IllegalArgumentException notBound) {
                // The service was never bound.
            }
        }
    }
}
