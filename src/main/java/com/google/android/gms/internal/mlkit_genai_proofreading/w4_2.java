package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * Builds the text of an object: the head, made with the class name, holds the last value
 * holder in k; each holder (made with its kind) holds its value in j and the next holder in k.
 */
public class w4_2 {
    public final String i;
    public final w4_2 l;
    public Object j;
    public Object k;

    public w4_2(String className) {
        this.i = className;
        this.l = new w4_2(0);
        this.k = this.l;
    }

    public w4_2(int kind) {
        this.i = null;
        this.l = null;
    }

    @Override
    public String toString() {
        if (i == null) {
            return String.valueOf(j);
        }
        StringBuilder text = new StringBuilder(32).append(i).append('{');
        String separator = "";
        for (Object holder = l.k; holder != null; holder = ((w4_2) holder).k) {
            text.append(separator).append(((w4_2) holder).j);
            separator = ", ";
        }
        return text.append('}').toString();
    }
}
