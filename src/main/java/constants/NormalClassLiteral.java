package constants;

/** A class literal that names a class (as against a local one). */
public final class NormalClassLiteral {

    public final ClassLiteral value;

    public NormalClassLiteral(ClassLiteral value) {
        this.value = value;
    }
}
