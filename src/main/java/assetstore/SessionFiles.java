package assetstore;

import java.io.File;

/**
 * Where a session's files lie under root: the unpacked pack in name/ownerId/createdAt, and its
 * download in name/ownerId/createdAt.tmp.
 */
public final class SessionFiles {
    public final File root;

    public SessionFiles(File root) {
        this.root = root;
    }

    public File primaryFile(long createdAt, int ownerId, String name) {
        return new File(new File(new File(root, name), String.valueOf(ownerId)), String.valueOf(createdAt));
    }

    public File secondaryFile(long createdAt, int ownerId, String name) {
        return new File(new File(new File(root, name), String.valueOf(ownerId)), createdAt + ".tmp");
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
