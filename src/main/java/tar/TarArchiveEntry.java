package tar;

/** One member of a tar archive: its path, the size of its data and its type flag. */
public final class TarArchiveEntry {

    public final String name;
    public final long size;
    /** The header's type flag: '0' or 0 a file, '1' a hard link, '2' a symbolic link, '5' a folder. */
    public final char type;

    public TarArchiveEntry(String name, long size, char type) {
        this.name = name;
        this.size = size;
        this.type = type;
    }

    public boolean isDirectory() {
        return type == '5' || name.endsWith("/");
    }
}
