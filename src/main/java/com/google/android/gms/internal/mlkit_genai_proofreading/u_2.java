package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * A generated message type. b gives a type's default instance; a runs one of its generated
 * methods by number (3 gives its message info).
 */
public abstract class u_2 {
    public static u_2 b(Class<? extends u_2> type) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<? extends u_2> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    public abstract Object a(int method);
}
