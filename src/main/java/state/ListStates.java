package state;

import java.nio.file.attribute.FileAttribute;

/** The shared states; DEFAULT makes files with no extra attribute. */
public enum ListStates implements ListState {
    DEFAULT;

    @Override
    public FileAttribute getFileAttribute() {
        return null;
    }
}
