// Stand-in for zxing's package-private QR format information (obfuscated l6.d_2); zxing core itself
// is on the class path. The 15 format bits are a BCH(15,5) code word (generator 0x537) masked with
// 0x5412: five data bits, the error correction level and the data mask.
package l6;

public final class d_2 {

    /** The error correction level bits. */
    public final int a;
    /** The data mask index, 0 to 7. */
    public final int b;

    public d_2(int data) {
        this.a = (data >> 3) & 3;
        this.b = data & 7;
    }

    /**
     * Decodes the two read copies: the data whose masked code word lies nearest to either copy,
     * or null when none lies within three bits.
     */
    public static d_2 a(int bits1, int bits2) {
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int data = 0; data < 32; data++) {
            int code = codeWord(data);
            if (code == bits1 || code == bits2) {
                return new d_2(data);
            }
            int distance = Math.min(Integer.bitCount(code ^ bits1), Integer.bitCount(code ^ bits2));
            if (distance < bestDistance) {
                best = data;
                bestDistance = distance;
            }
        }
        return bestDistance <= 3 ? new d_2(best) : null;
    }

    static int codeWord(int data) {
        int value = data << 10;
        for (int bit = 14; bit >= 10; bit--) {
            if ((value & (1 << bit)) != 0) {
                value ^= 0x537 << (bit - 10);
            }
        }
        return ((data << 10) | value) ^ 0x5412;
    }
}
