/*
 * Implements ActionSheetDialog's atomic field operations with sun.misc.Unsafe, working directly on
 * raw field offsets of FutureNode and Waiter. The static initializer gets Unsafe, falls back to a
 * privileged action when direct access throws SecurityException, and records the offsets of
 * FutureNode fields j, i and h and Waiter fields a and b. The three cas methods pass these offsets
 * to RetryCallback.compareAndSwap. clearListeners and clearWaiters retry those swaps to install
 * the EMPTY and END markers, while setNext and setThread store waiter links with plain Unsafe
 * puts.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.security.AccessController;
import java.security.PrivilegedActionException;

import sun.misc.Unsafe;

public final class UnsafeAtomicHelper extends ActionSheetDialog {
    public static final long waitersOffset;
    public static final long listenersOffset;
    public static final long valueOffset;
    public static final long threadOffset;
    public static final long nextOffset;
    public static final Unsafe unsafe;

    static {
        Unsafe loaded;
        try {
            loaded = Unsafe.getUnsafe();
        } catch (SecurityException unused) {
            try {
                // AttendanceRecordStore is the privileged action whose result is cast to the
                // Unsafe instance when Unsafe.getUnsafe rejects the caller.
                loaded = (Unsafe) AccessController.doPrivileged(new AttendanceRecordStore());
            } catch (PrivilegedActionException e) {
                // An exception here aborts class initialization, so every later use of this class
                // fails as well.
                throw new RuntimeException("Could not initialize intrinsics", e.getCause());
            }
        }
        try {
            // A renamed or missing field raises NoSuchFieldException, which is wrapped in a
            // RuntimeException; unsafe is assigned only after all five offsets resolve.
            waitersOffset = loaded.objectFieldOffset(FutureNode.class.getDeclaredField("j"));
            listenersOffset = loaded.objectFieldOffset(FutureNode.class.getDeclaredField("i"));
            valueOffset = loaded.objectFieldOffset(FutureNode.class.getDeclaredField("h"));
            threadOffset = loaded.objectFieldOffset(Waiter.class.getDeclaredField("a"));
            nextOffset = loaded.objectFieldOffset(Waiter.class.getDeclaredField("b"));
            unsafe = loaded;
        } catch (NoSuchFieldException e2) {
            throw new RuntimeException(e2);
        }
    }

    @Override // com.google.android.gms.internal.mlkit_genai_proofreading.ActionSheetDialog
    public final Listener clearListeners(FutureState future) {
        Listener listener;
        Listener listener2 = Listener.EMPTY;
        // Retries until the current listener value is swapped for Listener.EMPTY, then returns the
        // value it replaced. If EMPTY is already in place it returns EMPTY without writing, and a
        // concurrent change makes the swap fail so the read repeats.
        do {
            listener = future.i;
            if (listener2 == listener) {
                return listener;
            }
        } while (!casListeners(future, listener, listener2));
        return listener;
    }

    @Override // com.google.android.gms.internal.mlkit_genai_proofreading.ActionSheetDialog
    public final Waiter clearWaiters(FutureState future) {
        Waiter waiter;
        Waiter waiter2 = Waiter.END;
        // Retries until the current waiter chain is swapped for Waiter.END, then returns the chain
        // it replaced. If END is already in place it returns END without writing.
        do {
            waiter = future.j;
            if (waiter2 == waiter) {
                return waiter;
            }
        } while (!casWaiters(future, waiter, waiter2));
        return waiter;
    }

    @Override // com.google.android.gms.internal.mlkit_genai_proofreading.ActionSheetDialog
    public final void setNext(Waiter waiter, Waiter waiter2) {
        // These are plain, non-volatile stores through the precomputed offset, unlike the
        // compare-and-swap methods below.
        unsafe.putObject(waiter, nextOffset, waiter2);
    }

    @Override // com.google.android.gms.internal.mlkit_genai_proofreading.ActionSheetDialog
    public final void setThread(Waiter waiter, Thread thread) {
        unsafe.putObject(waiter, threadOffset, thread);
    }

    @Override // com.google.android.gms.internal.mlkit_genai_proofreading.ActionSheetDialog
    public final boolean casListeners(FutureState future, Listener listener, Listener listener2) {
        // clearListeners keeps calling this while it returns false; clearWaiters does the same
        // with casWaiters.
        return RetryCallback.compareAndSwap(unsafe, future, listenersOffset, listener, listener2);
    }

    @Override // com.google.android.gms.internal.mlkit_genai_proofreading.ActionSheetDialog
    public final boolean casValue(FutureNode node, Object obj, Object obj2) {
        return RetryCallback.compareAndSwap(unsafe, node, valueOffset, obj, obj2);
    }

    @Override // com.google.android.gms.internal.mlkit_genai_proofreading.ActionSheetDialog
    public final boolean casWaiters(FutureNode node, Waiter waiter, Waiter waiter2) {
        return RetryCallback.compareAndSwap(unsafe, node, waitersOffset, waiter, waiter2);
    }
}
