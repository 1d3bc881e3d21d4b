/*
 * Resolves reflected properties and functions to java.lang.reflect members through
 * ReflectionBridge: a returns the backing Field of a property, and b returns the Method behind a
 * function. Both return null when the bridge cannot convert the argument, and
 * checkNotNullParameter rejects a null receiver first.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import kotlin.Lazy;
import calls.Caller;
import kotlin.jvm.internal.Intrinsics;
import reflect.ReflectedFunction;
import reflect.ReflectedProperty;
import reflection.CallableImpl;
import reflection.PropertyImpl;
import reflection.ReflectionBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

public abstract class zh {
    public static final Field a(ReflectedProperty property) {
        Intrinsics.checkNotNullParameter(property, "<this>");
        PropertyImpl propertyImpl = ReflectionBridge.toPropertyImpl(property);
        if (propertyImpl != null) {
            // The Field is read from the lazy lazyJavaField, so this call may trigger that value's
            // computation.
            return (Field) ((Lazy) propertyImpl.lazyJavaField).getValue();
        }
        return null;
    }

    public static final Method b(ReflectedFunction function) {
        Intrinsics.checkNotNullParameter(function, "<this>");
        Member member;
        CallableImpl callable = ReflectionBridge.toCallableImpl(function);
        if (callable != null) {
            Caller caller = callable.getCaller();
            if (caller == null || (member = caller.getMember()) == null) {
                return null;
            }
        } else {
            member = null;
        }
        // A member that is not a Method, such as a constructor, yields null here rather than a
        // cast failure.
        Method method = member instanceof Method ? (Method) member : null;
        return method;
    }
}
