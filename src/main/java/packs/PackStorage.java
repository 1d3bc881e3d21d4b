package packs;

import java.io.File;
import java.io.IOException;

/** The folder asset packs are unpacked into, one sub-folder per pack. */
public final class PackStorage {

    public final File root;

    public PackStorage(File root) {
        this.root = root;
    }

    /** The folder of an unpacked pack; null when the pack is not on the device. */
    public File locate(String packName) throws IOException {
        File folder = new File(root, packName).getCanonicalFile();
        return folder.isDirectory() ? folder : null;
    }
}
