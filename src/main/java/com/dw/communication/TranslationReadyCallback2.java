/*
 * Implements two single-method callback interfaces with one class, and first, second and count
 * mean different things in each method. In b() they are a ComponentProvider, a selected item and a
 * number that is passed on as count + 1. In l() they are a TranslationManager, a language and an
 * attempt number, and only l() looks at kind.
 */
package com.dw.communication;

public final class TranslationReadyCallback2 implements e3.f_2, x1.b_2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final int count;

    public TranslationReadyCallback2(Object first, Object second, int count, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.count = count;
    }

    @Override
    public Object b() {
        ComponentProvider componentProvider = (ComponentProvider) first;
        p1.j_2 selected = (p1.j_2) second;
        ((k4.g_2) componentProvider.selectButton).r(selected, count + 1, false);
        return null;
    }

    @Override
    public void l(Object value) {
        switch (kind) {
            case 0: {
                TranslationManager manager = (TranslationManager) first;
                String target = (String) second;
                // Kind 0 ignores the value it receives and always finishes preparation as ready.
                manager.finishPreparation(target, count, true, "Translation language is ready.");
                break;
            }
            default: {
                TranslationManager manager = (TranslationManager) first;
                String sourceLanguage = (String) second;
                Boolean isDownloaded = (Boolean) value;
                // Finishes only when the result is exactly Boolean.TRUE and the manager still
                // treats this count and language as the current attempt. A null or false result,
                // or one from an outdated attempt, does nothing.
                if (Boolean.TRUE.equals(isDownloaded)
                        && manager.isCurrentAttempt(count, sourceLanguage)) {
                    manager.finishPreparation(sourceLanguage, count, true, "Translation language is ready.");
                }
                break;
            }
        }
    }
}
