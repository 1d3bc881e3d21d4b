package assetstore;

/** Removes the files of one asset pack session once it has ended. */
public interface SessionDeleter {
    Object deleteSession();
}
