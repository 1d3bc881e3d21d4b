/*
 * Clears an editable object chosen by kind. Kind 0 resets a SessionState. Kinds 1 to 3, and any
 * higher kind, blank the text fields of a project draft, task, form schedule or version status and
 * empty any dependency or assignee list. Each then calls notifyChanged through a reference the
 * object holds, after the fields are cleared, so whatever it notifies sees the empty values.
 */
package com.dw.communication;

import java.util.function.Consumer;

public final class StateResetConsumer implements Consumer {
    public final int kind;

    public StateResetConsumer(int kind) {
        this.kind = kind;
    }

    @Override public final void accept(Object value) {
        switch (kind) {
            case 0: {
            SessionState state = (SessionState) value;
            state.reset();
            } break;
            case 1: {
            ProjectDraft draft = (ProjectDraft) value;
            draft.name = "";
            draft.objective = "";
            draft.client.notifyChanged();
            } break;
            case 2: {
            Task task = (Task) value;
            task.title = "";
            task.dependencyIds.clear();
            task.api.notifyChanged();
            } break;
            case 3: {
            FormSchedule draft = (FormSchedule) value;
            draft.name = "";
            draft.assigneeList.clear();
            draft.httpClient.notifyChanged();
            } break;
            default: {
            VersionStatus draft = (VersionStatus) value;
            draft.note = "";
            draft.limiter.notifyChanged();
            }
        }
    }
}
