/*
 * A value object wrapping one message string. equals, hashCode and toString treat every other
 * request property as a constant, so only the message distinguishes two instances.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * Rewrite request holding only a message; the other properties are fixed.
 */
public final class a2 {
    public final String a;

    /**
     * The k6_2 argument is not stored; only the string is kept.
     */
    public a2(String str, k6_2 marker) {
        this.a = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof a2)) {
            return false;
        }
        a2 other = (a2) obj;
        if (this.a.equals(other.a)) {
            h1_2 properties = h1_2.a;
            if (properties.equals(properties)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field is XORed into the running value and multiplied by 1000003. Tone 1 and a
        // callback hash of 0 are folded in as constants, so the final value varies only with the
        // message's hash.
        int messageHash = (this.a.hashCode() ^ 1_000_003) * 1_000_003;
        int tone = 1;
        int streamingCallback = 0;
        return ((messageHash ^ tone) * 1_000_003 ^ streamingCallback) * 583_896_283 ^ 0x000f_4696;
    }

    @Override
    public final String toString() {
        // String.valueOf on a null Object gives "null", so the callback always prints as null.
        String streamingCallback = String.valueOf((Object) null);
        return "MagicRewriteRequest{message=" + this.a + ", tone=1" +
               ", streamingCallback=" + streamingCallback + ", overrideRequestKind=0, maxDecodeSteps=0, userProperties=UserProperties{isMinorUser=false}}";
    }
}
