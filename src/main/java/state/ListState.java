package state;

import java.nio.file.attribute.FileAttribute;

/** Something that can give the file attribute new files of its state are made with. */
public interface ListState {
    FileAttribute getFileAttribute();
}
