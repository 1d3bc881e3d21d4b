package tasks;

/** A value that may be absent: a name or version that overrides the default when present. */
public final class OptionalValue {

    public static final OptionalValue ABSENT = new OptionalValue(null);

    private final Object value;

    public OptionalValue(Object value) {
        this.value = value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public Object get() {
        if (value == null) {
            throw new IllegalStateException("No value present.");
        }
        return value;
    }
}
