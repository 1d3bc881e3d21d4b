package internal;

import android.os.IBinder;

import com.google.android.gms.internal.mlkit_genai_proofreading.a_2;

/** The asset pack service reached through its binder: requests are parcels sent by transaction code. */
public final class ServiceBinder extends a_2 implements RemoteService {
    public ServiceBinder(IBinder binder, String descriptor) {
        super(binder, descriptor, 0);
    }
}
