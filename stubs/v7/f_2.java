// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package v7;

/** What kind of class a class descriptor declares. */
public enum f_2 {
    CLASS, INTERFACE, ENUM_CLASS, ENUM_ENTRY, ANNOTATION_CLASS, OBJECT;

    /** Whether the kind has exactly one instance. */
    public boolean a() {
        return this == OBJECT || this == ENUM_ENTRY;
    }
}
