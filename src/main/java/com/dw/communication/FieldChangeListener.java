/*
 * Applies one edit to a ProfessionalNetworkView, with the int fixed at construction selecting
 * which draft or query field to set, or which group of editors to build into a passed layout. The
 * building case 3 creates further instances of this class (4 and 5) as change callbacks for the
 * fields it adds, so later edits come back through accept and land in the draft.
 */
package com.dw.communication;

import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.function.Consumer;

public final class FieldChangeListener implements Consumer {
    public final int which;
    public final ProfessionalNetworkView card;

    public FieldChangeListener(
            final ProfessionalNetworkView card,
            final int which
    ) {
        this.which = which;
        this.card = card;
    }

    @Override
    public void accept(final Object value) {
        // Cases 0, 1, 4, 5, 6 and the default cast the value to String, while 2 and 3 cast it to
        // LinearLayout, so a value of the wrong type throws ClassCastException.
        switch (which) {
            case 0:
                card.draft.jobTitle = (String) value;
                break;
            case 1:
                card.draft.industry = (String) value;
                break;
            case 2:
                final LinearLayout tags = (LinearLayout) value;
                card.addListEditor(
                        tags,
                        "Skills",
                        "skills",
                        card.draft.skills,
                        20,
                        48
                );
                card.addListEditor(
                        tags,
                        "Working languages",
                        "languages",
                        card.draft.languages,
                        12,
                        40
                );
                break;
            case 3:
                final LinearLayout body = (LinearLayout) value;
                card.addLabeledField(
                        body,
                        "I can help with",
                        "helpWith",
                        card.draft.helpWith,
                        600,
                        new FieldChangeListener(card, 4)
                );
                // The returned EditText is kept so the button added below can act on this same
                // field through a TextFieldAction.
                final EditText zoneField = card.addLabeledField(
                        body,
                        "Time zone",
                        "timeZone",
                        card.draft.timeZone,
                        64,
                        new FieldChangeListener(card, 5)
                );
                body.addView(
                        card.makeButton(
                                "Use device time zone",
                                "refresh-outline",
                                R.drawable.ic_dw_clock,
                                new TextFieldAction(zoneField, 1)
                        )
                );
                break;
            case 4:
                card.draft.helpWith = (String) value;
                break;
            case 5:
                card.draft.timeZone = (String) value;
                break;
            case 6:
                card.query = (String) value;
                break;
            // Any value outside 0 to 6 sets the company query and also clears pendingDraft.
            default:
                card.companyQuery = (String) value;
                card.pendingDraft = null;
                return;
        }
    }
}
