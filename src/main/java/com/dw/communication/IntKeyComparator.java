/*
 * Maps an object to an int sort key, where kind chooses both the object type and the field used.
 * Each kind casts its argument, so the object must be of the type for that kind.
 */
package com.dw.communication;

import java.util.function.ToIntFunction;

public final class IntKeyComparator implements ToIntFunction {

    public final int kind;

    public IntKeyComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int applyAsInt(Object o) {
        switch (kind) {
            case 0:
                return ((MiniAppInfo) o).order;
            case 1:
                {
                    ContactRequest c = (ContactRequest) o;
                    // Ranks contact requests as 0 if there is a phone number, 1 if accepted and 2
                    // otherwise. A null request goes to hasPhoneNumber first and, if that returns
                    // false, gets 2.
                    return CommunicatorUtils.hasPhoneNumber(c) ? 0 : c != null && c.isAccepted() ? 1 : 2;
                }
            case 2:
                // Negated so that higher scores sort first: a score of 90 gives -90, which comes
                // before the -40 from a score of 40.
                return -((LanguagePack) o).score;
            case 3:
                return ((LabelCount) o).count;
            case 4:
                return ((IndexedItem) o).index;
            case 5:
                {
                    String code = ((Country) o).code;
                    // "IN" ranks 0 and "CN" ranks 1; every other code, including null, ranks 2.
                    return "IN".equals(code) ? 0 : "CN".equals(code) ? 1 : 2;
                }
            case 6:
                return ((TypedLabel) o).kind;
            case 7:
                return ((TypedLabel) o).rank;
            case 8:
                return ((SearchRule) o).literal.length();
            default:
                return ((TextSpan) o).start;
        }
    }
}
