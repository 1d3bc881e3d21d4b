package descriptors;

import java.util.List;

import names.ClassIdentifier;

/** A class of a module as looked up by id; it has no members of its own. */
public final class ClassInfo {

    public final ModuleInfo module;
    public final ClassIdentifier classId;
    public final List typeParameterCounts;

    public ClassInfo(ModuleInfo module, ClassIdentifier classId, List typeParameterCounts) {
        this.module = module;
        this.classId = classId;
        this.typeParameterCounts = typeParameterCounts;
    }
}
