package com.google.android.gms.internal.mlkit_genai_proofreading;

/** Which HTTP methods may (a) or must (b) carry a request body. */
public abstract class ci {
    public static boolean a(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }

    public static boolean b(String method) {
        return method.equals("POST") || method.equals("PUT") || method.equals("PATCH")
                || method.equals("PROPPATCH") || method.equals("REPORT");
    }
}
