package components;

/** The key a component's dependency is declared and looked up under: the type it asks for. */
public final class Key {

    public final Class<?> type;

    private Key(Class<?> type) {
        this.type = type;
    }

    public static Key of(Class<?> type) {
        return new Key(type);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Key && ((Key) other).type.equals(type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        return type.getName();
    }
}
