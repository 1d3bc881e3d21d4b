package patterns;

/** A field that its value must match as a whole: pattern is the regular expression. */
public final class PatternDescriptor {

    public final String pattern;

    public PatternDescriptor(String pattern) {
        this.pattern = pattern;
    }
}
