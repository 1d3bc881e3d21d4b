package com.dw.communication;

import android.widget.LinearLayout;

import java.util.function.Consumer;

/**
 * Receives one profile editor value by kind: a typed field's text (0 job title, 1 industry, 4 help
 * offered, 5 time zone, 6 people query, 7 company query), or the body of an opened section to
 * fill (2 skills and languages, 3 availability). Lengths match what the directory accepts.
 */
public final class FieldConsumer implements Consumer {
    public final ProfessionalNetworkView view;
    public final int kind;

    public FieldConsumer(ProfessionalNetworkView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        ProfessionalNetworkView v = view;
        ProfileDraft draft = v.draft;
        switch (kind) {
            case 0:
                draft.jobTitle = (String) value;
                return;
            case 1:
                draft.industry = (String) value;
                return;
            case 2: {
                LinearLayout body = (LinearLayout) value;
                v.addListEditor(body, "Skills", "skills", draft.skills, 20, 48);
                v.addListEditor(body, "Languages", "languages", draft.languages, 12, 40);
                return;
            }
            case 3: {
                LinearLayout body = (LinearLayout) value;
                v.addLabeledField(body, "Can help with", "help-with", draft.helpWith == null ? "" : draft.helpWith, 600,
                        new FieldConsumer(v, 4));
                v.addLabeledField(body, "Time zone", "time-zone", draft.timeZone == null ? "" : draft.timeZone, 64,
                        new FieldConsumer(v, 5)).setSingleLine(true);
                return;
            }
            case 4:
                draft.helpWith = (String) value;
                return;
            case 5:
                draft.timeZone = (String) value;
                return;
            case 6:
                v.query = (String) value;
                return;
            default:
                v.companyQuery = (String) value;
        }
    }
}
