package constants;

import names.ClassIdentifier;
import names.SimpleName;

/** An annotation argument that is an enum entry: the enum class and the entry's name. */
public final class EnumEntryConstant {

    public final ClassIdentifier enumClassId;
    public final SimpleName entryName;

    public EnumEntryConstant(ClassIdentifier enumClassId, SimpleName entryName) {
        this.enumClassId = enumClassId;
        this.entryName = entryName;
    }
}
