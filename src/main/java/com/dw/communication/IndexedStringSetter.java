package com.dw.communication;

import java.util.ArrayList;
import java.util.function.IntConsumer;

/**
 * Copies values.get(n) into a selection: mode 0 sets a person's departmentId, 1 their managerId, any
 * other mode a DraftState's head id (draftText). n must index into values.
 */
public final class IndexedStringSetter implements IntConsumer {
    public final int mode;
    public final Object target;
    public final ArrayList values;

    public IndexedStringSetter(Object object, ArrayList list, int n) {
        this.mode = n;
        this.target = object;
        this.values = list;
    }

    @Override
    public final void accept(int n) {
        switch (this.mode) {
            case 0: {
                ((CompanyChoice) this.target).departmentId = (String) this.values.get(n);
                return;
            }
            case 1: {
                ((CompanyChoice) this.target).managerId = (String) this.values.get(n);
                return;
            }
            default: {
                ((DraftState) this.target).draftText = (String) this.values.get(n);
                return;
            }
        }
    }
}
