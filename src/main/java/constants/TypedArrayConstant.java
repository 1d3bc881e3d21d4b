package constants;

import java.util.List;

import types.TypeInfo;

/** An array argument whose element type comes from the annotation parameter it fills. */
public final class TypedArrayConstant {

    public final List values;
    public final TypeInfo type;

    public TypedArrayConstant(List values, TypeInfo type) {
        this.values = values;
        this.type = type;
    }
}
