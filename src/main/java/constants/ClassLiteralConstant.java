package constants;

/** An annotation argument that is a class literal. */
public final class ClassLiteralConstant {

    public final NormalClassLiteral value;

    public ClassLiteralConstant(NormalClassLiteral value) {
        this.value = value;
    }
}
