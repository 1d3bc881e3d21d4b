package constants;

/** An annotation argument of a plain value: a primitive, a String or an array of them. */
public final class ValueConstant {

    public final Object value;

    public ValueConstant(Object value) {
        this.value = value;
    }
}
