package state;

import java.nio.file.attribute.FileAttribute;

/** A file attribute that guards the files of a request. */
public interface RequestLock extends FileAttribute {
}
