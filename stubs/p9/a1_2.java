// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package p9;

import java.util.Collection;

/** A type's constructor; g lists its supertypes. */
public interface a1_2 {
    Collection g();
}
