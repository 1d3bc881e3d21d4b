package com.dw.communication;

import java.util.HashMap;

/** The calls this process knows of, by call id. */
public final class CallRegistry {
    public static final HashMap calls = new HashMap();
}
