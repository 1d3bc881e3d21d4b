package app.shared;

import java.util.Arrays;
import java.util.List;

/** A fixed list of language codes. */
public final class LanguageList {

    public final List<String> codes;
    public final int size;

    public LanguageList(String... codes) {
        this.codes = Arrays.asList(codes);
        this.size = codes.length;
    }

    public ListCursor listIterator(int index) {
        return new ListCursor(codes.listIterator(index));
    }
}
