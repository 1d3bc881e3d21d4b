package constants;

/** Builds the value registered under a key when it is first asked for. */
public interface Factory {
}
