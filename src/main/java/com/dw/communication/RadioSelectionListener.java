/*
 * Reacts to a radio selection in one of two ways. Kind 0 sets a filter's range, and kind 1
 * switches a presenter to the tab stored on the chosen button.
 */
package com.dw.communication;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public final class RadioSelectionListener implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    public final Object control;
    public final Object owner;

    public RadioSelectionListener(DialogPresenter view, ConditionalGate error) {
        this.kind = 1;
        this.control = view;
        this.owner = error;
    }

    public RadioSelectionListener(FilterCriteria options, RadioButton all) {
        this.kind = 0;
        this.owner = options;
        this.control = all;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (kind) {
            case 0:
                ((FilterCriteria) owner).range = checkedId == ((RadioButton) control).getId() ? "all" : "any";
                break;
            default:
                DialogPresenter view = (DialogPresenter) control;
                ConditionalGate error = (ConditionalGate) owner;
                // Ignores the change while the presenter is rendering, when it is inactive, or
                // when the error gate is active.
                if (view.rendering) break;
                if (!view.isActive()) break;
                if (error.isActive()) break;
                View selectedView = group.findViewById(checkedId);
                if (selectedView == null) break;
                Object tag = selectedView.getTag();
                // The button's tag must be an Integer, and it becomes the selected tab index.
                view.tab = (Integer)tag;
                view.mode = 1;
                // 8 is View.GONE.
                view.errorView.setVisibility(8);
                view.rebuildView();
        }
    }
}
