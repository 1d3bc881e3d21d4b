package version;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/** Describes the versions of this library and of all registered libraries. */
public final class VersionInfo {
  /** Formatted string with the versions passed to the constructor. */
  public final String versions;

  public final VersionStore store;

  public VersionInfo(Set versions, VersionStore store) {
    // The base string is formatted once here, so later changes to the passed set do not affect it.
    this.versions = formatVersions(versions);
    this.store = store;
  }

  /** Returns the correctly formatted string given a set of {@link LibraryVersion}s. */
  public static String formatVersions(Set versions) {
    StringBuilder versionStringBuilder = new StringBuilder();
    Iterator iterator = versions.iterator();
    while (iterator.hasNext()) {
      // An element that is not a LibraryVersion throws ClassCastException.
      LibraryVersion libraryVersion = (LibraryVersion) iterator.next();
      versionStringBuilder.append(libraryVersion.libraryName);
      versionStringBuilder.append('/');
      versionStringBuilder.append(libraryVersion.version);
      if (iterator.hasNext()) {
        versionStringBuilder.append(' ');
      }
    }
    return versionStringBuilder.toString();
  }

  /** Returns a string describing all known versions. */
  public final String describe() {
    String baseServiceVersions = versions;
    VersionStore store = this.store;
    Set registeredServiceVersions;
    synchronized (store.versions) {
      registeredServiceVersions = Collections.unmodifiableSet(store.versions);
    }
    // With nothing registered, only the base string is returned, with no trailing space.
    if (registeredServiceVersions.isEmpty()) {
      return baseServiceVersions;
    }
    StringBuilder builder = new StringBuilder().append(baseServiceVersions).append(' ');
    Set currentServiceVersions;
    synchronized (store.versions) {
      currentServiceVersions = Collections.unmodifiableSet(store.versions);
    }
    return builder.append(formatVersions(currentServiceVersions)).toString();
  }
}
