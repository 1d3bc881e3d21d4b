package langid;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import langoptions.IdentifierOptions;

/**
 * Makes language identifiers; they identify on one background thread unless their options name
 * an executor.
 */
public final class LanguageIdentifier {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public LanguageIdentifierImpl create(IdentifierOptions options) {
        return new LanguageIdentifierImpl(options.executor != null ? options.executor : executor);
    }
}
