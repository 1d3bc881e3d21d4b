/*
 * Routes a view click to one of nine actions, selected by a mode set at construction. The stored
 * target is cast to the type that mode expects, so mode and target must match. Most modes call one
 * method on the target: run a Runnable or task, finish an activity, forward a back click, or clear
 * an image preview. Mode 7 collapses a toolbar's expanded action view, and the one-argument
 * constructor fixes mode 8, which falls to the default branch.
 */
package com.dw.communication;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dw.communication.DeferredTask;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ViewClickDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public ViewClickDispatcher(f.g2_2 viewHolderRecruitContent) {
        this.mode = 8;
        this.target = viewHolderRecruitContent;
        viewHolderRecruitContent.a.getContext();
    }

    @Override
    public final void onClick(View view) {
        // Default is written first but matches only modes outside 0 to 7, such as 8.
        switch (this.mode){
            default:
                f.g2_2 wrapper = (f.g2_2) this.target;
                if (wrapper.k != null) {
                    wrapper.getClass();
                }
                break;
            case 0:
                ((ClickTarget) this.target).handleClick();
                break;
            case 3:
                // Mode 3 drops the chosen image first, so the refreshed preview shows none.
                QuestionExtrasView questionExtrasView = (QuestionExtrasView) this.target;
                questionExtrasView.image = null;
                questionExtrasView.refreshImagePreview();
                break;
            case 7:
                f.c2_2 presenter = ((Toolbar)this.target).R;
                e.h_2 expandedItem;
                // Mode 7 does nothing when either value read from the toolbar is null; otherwise
                // it collapses the expanded action view.
                if (presenter == null) {
                    expandedItem = null;
                } else {
                    expandedItem = presenter.i;
                }
                if (expandedItem != null) {
                    expandedItem.collapseActionView();
                }
                break;
            case 1:
                ((Runnable)this.target).run();
                break;
            case 2:
                ((CompanyPeopleActivity)this.target).onBackClick(view);
                break;
            case 4:
                ((ProfessionalNetworkActivity)this.target).finish();
                break;
            case 5:
                ((DeferredTask)this.target).run();
                break;
            case 6:
                ((TaskRunnable)this.target).run();
                break;
        }
    }

}
