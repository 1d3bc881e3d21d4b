/*
 * Holds a string value together with a kind code in type, and getValue returns the string only
 * when that code is 0.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.Objects;

public final class DataAccessor {
    public final int type;
    public final String value;

    public DataAccessor(String str, ArrayList arrayList) {
        this.value = str;
        // Only the list's size is kept. A null or empty list gives 0, which getValue accepts,
        // while a one-element list gives 1 and makes getValue throw.
        this.type = (arrayList == null ? new ArrayList() : new ArrayList(arrayList)).size();
    }

    public DataAccessor(String str) {
        this.value = str;
        this.type = 0;
    }

    public DataAccessor(byte[] bArr) {
        Objects.requireNonNull(bArr);
        this.value = null;
        this.type = 1;
    }

    public String getValue() {
        int i = this.type;
        if (i != 0) {
            throw new IllegalStateException(UtilityHelpers.appendAll(new StringBuilder("Wrong data accessor type detected. "), i != 0 ? i != 1 ? "Unknown" : "ArrayBuffer" : "String", " expected, but got ", "String"));
        }
        return this.value;
    }
}
