package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.PrivilegedExceptionAction;

import sun.misc.Unsafe;

/**
 * Reads the Unsafe instance from its static field when Unsafe.getUnsafe refuses the caller.
 */
public final class AttendanceRecordStore implements PrivilegedExceptionAction<Unsafe> {
    @Override
    public Unsafe run() throws Exception {
        for (Field field : Unsafe.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == Unsafe.class) {
                field.setAccessible(true);
                return (Unsafe) field.get(null);
            }
        }
        throw new NoSuchFieldError("the Unsafe");
    }
}
