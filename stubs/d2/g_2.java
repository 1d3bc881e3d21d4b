// Stand-in for a Play services helper object (obfuscated d2.g_2; Play services are not to be had
// here) that MultiHandler keeps as its default target and hands to the forms actions; its kind tells
// which helper it stands for.
package d2;

public final class g_2 {
    public final int kind;

    public g_2(int kind) {
        this.kind = kind;
    }
}
