package app.provider;

import app.inject.ValueSource;

import java.util.HashSet;
import java.util.Set;

/** A set whose sources wait in pending until values exists, then are evaluated into it. */
public final class LazySet {

    public volatile Set values;
    public final Set<ValueSource> pending = new HashSet<>();
}
