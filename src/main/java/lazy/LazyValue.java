package lazy;

/** A value worked out on first use and kept; the resolver contexts hand it on as they copy. */
public interface LazyValue {
}
