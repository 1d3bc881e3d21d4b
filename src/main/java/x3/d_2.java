package x3;

/** Encodes one value of its type into the writer that it is handed (an e_2). */
public interface d_2 {
    void a(Object obj, Object writer);
}
