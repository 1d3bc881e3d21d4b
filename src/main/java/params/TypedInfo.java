package params;

import types.TypeInfo;

/** A parameter that has a declared type. */
public interface TypedInfo extends ParameterInfo {
    TypeInfo getType();
}
