package constants;

import names.ClassIdentifier;

/** A class literal argument (Foo::class, Array<Foo>::class): the class and how many arrays wrap it. */
public final class ClassLiteral {

    public final ClassIdentifier classId;
    public final int arrayDimensions;

    public ClassLiteral(ClassIdentifier classId, int arrayDimensions) {
        this.classId = classId;
        this.arrayDimensions = arrayDimensions;
    }
}
