package binary;

import constants.ClassLiteral;

import names.ClassIdentifier;
import names.SimpleName;

/** Takes the elements of one array argument of an annotation, then its end. */
public interface ArrayElementVisitor {

    void visit(Object value);

    void visitEnum(ClassIdentifier enumClassId, SimpleName entryName);

    void visitClassLiteral(ClassLiteral value);

    ArgumentVisitor visitAnnotation(ClassIdentifier classId);

    void visitEnd();
}
