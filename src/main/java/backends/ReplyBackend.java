package backends;

/** A backend that suggests replies; the smart reply model manager is built on one. */
public interface ReplyBackend {
}
