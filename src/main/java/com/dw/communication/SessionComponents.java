/*
 * Groups the translation engine, language pack manager, model manager and model settings under
 * fixed references. retryCount starts at zero and is the only field that can be reassigned after
 * construction.
 */
package com.dw.communication;

public final class SessionComponents {
        public final TranslationEngine connection;
        public final LanguagePackManager cache;
        public final ModelManager clock;
        public final ModelSettings logger;
        public int retryCount;

        public SessionComponents(
                TranslationEngine connection,
                LanguagePackManager cache,
                ModelManager clock, ModelSettings logger) {
            this.connection = connection;
            this.cache = cache;
            this.clock = clock;
            this.logger = logger;
        }
    }
