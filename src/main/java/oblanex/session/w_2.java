package oblanex.session;

import java.io.File;

/** Where the pack files are kept: one folder per pack, version code and version under root. */
public final class w_2 {

    public final File root;

    public w_2(File root) {
        this.root = root;
    }

    /** The file of this version of the pack. */
    public File c(long version, int versionCode, String packName) {
        return new File(new File(new File(root, packName), String.valueOf(versionCode)), String.valueOf(version));
    }

    /** Deletes the file or folder with everything in it. */
    public static boolean g(File file) {
        File[] children = file.listFiles();
        boolean deleted = true;
        if (children != null) {
            for (File child : children) {
                deleted &= g(child);
            }
        }
        return file.delete() && deleted;
    }
}
