package mloptions;

import java.util.Objects;

/** The source and target language of a translator; equal pairs share a translator model. */
public final class LanguagePair {

    public final String source;
    public final String target;

    public LanguagePair(String source, String target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LanguagePair)) {
            return false;
        }
        LanguagePair pair = (LanguagePair) other;
        return Objects.equals(source, pair.source) && Objects.equals(target, pair.target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, target);
    }
}
