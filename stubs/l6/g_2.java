// Stand-in for the version decoding of zxing's QR Version (obfuscated l6.g_2), which zxing keeps
// package-private; the versions themselves are zxing's. Versions 7 to 40 carry 18 version bits, a
// BCH(18,6) code word with generator 0x1F25.
package l6;

import com.google.zxing.qrcode.decoder.Version;

public final class g_2 {

    /** The version whose code word lies nearest to the bits, or null when none is within three bits. */
    public static Version b(int bits) {
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int number = 7; number <= 40; number++) {
            int distance = Integer.bitCount(codeWord(number) ^ bits);
            if (distance < bestDistance) {
                best = number;
                bestDistance = distance;
            }
        }
        return bestDistance <= 3 ? Version.getVersionForNumber(best) : null;
    }

    static int codeWord(int number) {
        int value = number << 12;
        for (int bit = 17; bit >= 12; bit--) {
            if ((value & (1 << bit)) != 0) {
                value ^= 0x1F25 << (bit - 12);
            }
        }
        return (number << 12) | value;
    }
}
