package com.google.android.gms.internal.mlkit_genai_proofreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import app.concurrent.ObservableFuture;

import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceTaskContinuationTest {
    private final Binder initialized = new Binder();

    /** An AICore service of version 5 whose initialization answers with the given binder, or fails. */
    private ApiClient boundClient(boolean failingInit) {
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (code == 2 && failingInit) {
                    throw new RemoteException("service died");
                }
                reply.writeNoException();
                if (code == 1) {
                    reply.writeInt(5);
                } else {
                    reply.writeStrongBinder(initialized);
                }
                return true;
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(x1_2.r, service);
        x1_2 connection = new x1_2(new e1_2(app, u3_2.INSTANCE, b1_2.i, Duration.ofMinutes(10L), Executors.newScheduledThreadPool(1)));
        return new ApiClient(new AiCoreClient(connection));
    }

    @Test
    public void theBoundServiceTellsItsVersionAndInitializesWithTheRequestToken() throws Exception {
        ApiClient api = boundClient(false);

        ObservableFuture version = new ServiceTaskContinuation(api, 0).apply(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, version.get());

        InitResult answer = (InitResult) new ServiceTaskContinuation(api, 1).apply(new InitRequest("config", 7)).get();
        assertSame(initialized, answer.a.asBinder());
        assertEquals(7, answer.b);
    }

    @Test
    public void aFailedInitializationIsAFailedFutureWithCodeSix() throws Exception {
        ApiClient api = boundClient(true);
        new ServiceTaskContinuation(api, 0).apply(null);
        shadowOf(Looper.getMainLooper()).idle();

        ObservableFuture result = new ServiceTaskContinuation(api, 1).apply(new InitRequest("config", 7));

        try {
            result.get();
            fail();
        } catch (ExecutionException e) {
            StatusError error = (StatusError) e.getCause();
            assertEquals(2, error.g);
            assertEquals(6, error.h);
        }
    }
}
