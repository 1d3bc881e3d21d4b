package com.google.android.gms.internal.mlkit_genai_proofreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import app.concurrent.ObservableFuture;

import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceTaskContinuationTest {

    /** A service that answers initialization with the given binder, or fails the call. */
    private static AiCoreClient serviceAnswering(Binder initialized, boolean failing) throws Exception {
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (failing) {
                    throw new RemoteException("service died");
                }
                reply.writeNoException();
                reply.writeStrongBinder(initialized);
                return true;
            }
        };
        AiCoreClient client = new AiCoreClient(null);
        java.lang.reflect.Field binder = AiCoreClient.class.getDeclaredField("binder");
        binder.setAccessible(true);
        binder.set(client, service);
        return client;
    }

    @Test
    public void initializationAnswersTheServiceWithTheRequestToken() throws Exception {
        Binder initialized = new Binder();
        ApiClient api = new ApiClient(serviceAnswering(initialized, false));

        ObservableFuture result = new ServiceTaskContinuation(api, 1).apply(new InitRequest("config", 7));

        InitResult answer = (InitResult) result.get();
        assertSame(initialized, answer.a.asBinder());
        assertEquals(7, answer.b);
    }

    @Test
    public void aFailedInitializationIsAFailedFutureWithCodeSix() throws Exception {
        ApiClient api = new ApiClient(serviceAnswering(null, true));

        ObservableFuture result = new ServiceTaskContinuation(api, 1).apply(new InitRequest("config", 7));

        assertTrue(result.isDone());
        try {
            result.get();
            fail();
        } catch (ExecutionException e) {
            StatusError error = (StatusError) e.getCause();
            assertEquals(2, error.g);
            assertEquals(6, error.h);
            assertEquals("Failed to initialize service.", error.getMessage());
        }
    }
}
