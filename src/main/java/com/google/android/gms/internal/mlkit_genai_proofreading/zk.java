/*
 * Freezes a GrowableList, or wraps one object in an immutable single-element list.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import builders.GrowableList;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;
import java.util.List;

public abstract class zk {
    public static GrowableList a(GrowableList list) {
        list.checkMutable();
        list.readOnly = true;
        // An empty list yields the shared GrowableList.EMPTY instead of itself; a non-empty one is
        // returned itself, now marked read-only.
        return list.length > 0 ? list : GrowableList.EMPTY;
    }

    public static List b(Object obj) {
        List listSingletonList = Collections.singletonList(obj);
        Intrinsics.checkNotNullExpressionValue(listSingletonList, "singletonList(...)");
        return listSingletonList;
    }
}
