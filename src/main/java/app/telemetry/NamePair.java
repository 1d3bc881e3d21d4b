package app.telemetry;

/** Two names, such as the source and target language of a model. */
public final class NamePair {

    public String first;
    public String second;

    public NamePair() {
    }

    public NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
