package app.codec;

/** Builds its tables when asked; failures are thrown to the caller. */
public interface HuffmanTables {
    Object build() throws Exception;
}
