// Stand-in for ML Kit Translate's list of a language pair's model files (obfuscated m5.c; ML Kit
// is not to be had here). This build ships no ML Kit translate models, so it names no files: the
// legacy migration moves nothing and only clears the old folders.
package m5;

public final class c {
    public static final y2.b_2 a = new y2.b_2(new Object[0]);

    /** The file names of the model for the pair named like "en_de". */
    public static y2.b_2 a(String pairName) {
        return a;
    }
}
