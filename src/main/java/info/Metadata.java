package info;

/** Facts about the installed application that a messaging client reports. */
public interface Metadata {
}
