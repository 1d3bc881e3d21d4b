package lookup;

/** What a class finder found: the binary class in value. */
public final class LookupResult {

    public final Object value;

    public LookupResult(Object value) {
        this.value = value;
    }
}
