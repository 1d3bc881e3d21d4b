package reflection;

import reflect.ReflectedFunction;
import reflect.ReflectedProperty;

/** Turns reflected properties and functions into their implementations; null for foreign ones. */
public final class ReflectionBridge {

    private ReflectionBridge() {
    }

    public static PropertyImpl toPropertyImpl(ReflectedProperty property) {
        return property instanceof PropertyImpl ? (PropertyImpl) property : null;
    }

    public static CallableImpl toCallableImpl(ReflectedFunction function) {
        return function instanceof CallableImpl ? (CallableImpl) function : null;
    }
}
