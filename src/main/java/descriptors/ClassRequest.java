package descriptors;

import java.util.List;

import names.ClassIdentifier;

/** A class asked for by id, with the type parameter counts of it and its outer classes. */
public final class ClassRequest {

    public final ClassIdentifier classId;
    public final List typeParameterCounts;

    public ClassRequest(ClassIdentifier classId, List typeParameterCounts) {
        this.classId = classId;
        this.typeParameterCounts = typeParameterCounts;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ClassRequest)) {
            return false;
        }
        ClassRequest request = (ClassRequest) other;
        return classId.packageName.equals(request.classId.packageName)
                && classId.relativeName.equals(request.classId.relativeName)
                && typeParameterCounts.equals(request.typeParameterCounts);
    }

    @Override
    public int hashCode() {
        return (classId.packageName.hashCode() * 31 + classId.relativeName.hashCode()) * 31 + typeParameterCounts.hashCode();
    }
}
