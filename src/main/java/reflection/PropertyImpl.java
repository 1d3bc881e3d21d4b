package reflection;

import reflect.ReflectedProperty;

/** A reflected property backed by a Java field, which is looked up lazily. */
public abstract class PropertyImpl implements ReflectedProperty {

    /** The lazy value that resolves the Java field of this property. */
    public Object lazyJavaField;
}
