package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.app.Notification;
import android.app.Service;
import android.os.Build;

/** Puts a service in the foreground with its notification, with the service types where the system takes them. */
public abstract class ih {
    public static void a(Service service, int id, Notification notification, int foregroundServiceType) {
        if (Build.VERSION.SDK_INT >= 29) {
            service.startForeground(id, notification, foregroundServiceType);
        } else {
            service.startForeground(id, notification);
        }
    }
}
