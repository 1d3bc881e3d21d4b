/*
 * Holds a mutable HashSet of registered versions, which VersionInfo reads while locking on the set
 * itself, plus a volatile static slot for a shared instance.
 */
package version;

import java.util.HashSet;

/** Holds a set of registered library versions. */
public final class VersionStore {
  public static volatile VersionStore instance;

  public final HashSet versions;

  /**
   * Every mode starts with an empty set.
   */
  public VersionStore(int mode) {
    switch (mode) {
      case 1:
        versions = new HashSet<>();
        return;
      default:
        versions = new HashSet<>();
        return;
    }
  }
}
