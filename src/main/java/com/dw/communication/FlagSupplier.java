package com.dw.communication;

import java.util.function.BooleanSupplier;

/**
 * A {@link BooleanSupplier} whose {@code getAsBoolean()} dispatches on a kind.
 *
 * Kinds: 0 = CompanyPeopleActivity, 1 = ProfessionalNetworkActivity,
 *        any other value = TranscribeDialog (not cancelled && still active).
 */
public final class FlagSupplier implements BooleanSupplier {
    public final int kind;
    public final Object target;

    public FlagSupplier(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean getAsBoolean() {
        // The target is cast according to kind, so a target of any other type throws
        // ClassCastException. The default kind reports false once the dialog is cancelled, without
        // consulting its active check.
        switch (kind) {
            case 0:
                return ((CompanyPeopleActivity) target).isSessionValid();
            case 1:
                return ((ProfessionalNetworkActivity) target).isSessionValid();
            default: {
                TranscribeDialog dialog = (TranscribeDialog) target;
                return !dialog.cancelled && dialog.active.getAsBoolean();
            }
        }
    }
}
