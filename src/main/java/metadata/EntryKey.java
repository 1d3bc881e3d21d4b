package metadata;

/** The name of an entry: of an annotation argument, a member or a class. */
public final class EntryKey {

    public final String name;

    public EntryKey(String name) {
        this.name = name;
    }

}
