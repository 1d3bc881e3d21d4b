/*
 * IntPredicate that accepts a code point only when Character.isISOControl does, meaning
 * U+0000–U+001F and U+007F–U+009F.
 */
package com.dw.communication;

import java.util.function.IntPredicate;

public final class ControlCharPredicate implements IntPredicate {
    @Override
    public final boolean test(final int codePoint) {
        return Character.isISOControl(codePoint);
    }
}
