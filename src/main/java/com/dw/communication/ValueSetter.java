/*
 * Consumer that writes a picked value into the audit-action dialog. The type fixed at construction
 * picks the field: the draft, the draft note and its cache entry, the reassign form, or a load of
 * actions or history.
 */
package com.dw.communication;

import java.time.Instant;
import java.util.function.Consumer;

/** Writes a picked value into the field of the picker's state selected by the type. */
public final class ValueSetter implements Consumer {
    public final int type;
    public final AuditActionDialog target;

    public ValueSetter(AuditActionDialog target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        // The value must match the case's field type or the cast throws ClassCastException.
        switch (type) {
            case 0:
                target.loadActions((Integer) value);
                return;
            case 1:
                target.draft.title = (String) value;
                return;
            case 2:
                target.draft.finding = (String) value;
                return;
            case 3:
                target.draft.assigneeId = (String) value;
                return;
            case 4:
                target.draft.reviewerId = (String) value;
                return;
            case 5:
                target.draft.sourceQuestion = (String) value;
                return;
            case 6:
                target.draft.dueAt = (Instant) value;
                return;
            case 7: {
                String note = (String) value;
                target.draftNote = note;
                // The note is also stored in the cache under the dialog's draftText key.
                target.cache.put(target.draftText, note);
                return;
            }
            case 8:
                target.reassignForm.assigneeId = (String) value;
                return;
            case 9:
                target.reassignForm.reviewerId = (String) value;
                return;
            case 10:
                target.reassignForm.dueAt = (Instant) value;
                return;
            case 11:
                target.reassignForm.note = (String) value;
                return;
            // Any type above 11 or below 0 falls here and loads history.
            default:
                target.loadHistory((Integer) value);
                return;
        }
    }
}
