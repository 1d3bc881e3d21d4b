/*
 * Reacts to layout passes for three owners: a search panel for kind 0, a choice popup for kind 1
 * and a filter popup for any other kind. Each case does nothing while its owner is closed, busy or
 * held, dismisses a popup whose anchor view is null or hidden, and otherwise refreshes the owner's
 * content.
 */
package com.dw.communication;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;

import app.popup.ChoiceEntry;
import app.popup.ChoicePopup;
import app.popup.FilterPopup;
import app.widget.FilterState;

public final class LayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener
{
	public final int kind;
	public final Object target;

	public LayoutWatcher(Object target, int kind)
	{
		this.kind = kind;
		this.target = target;
	}

	@Override public final void onGlobalLayout()
	{
		int n = this.kind;
		Object question = this.target;
		switch (n)
		{
			case 1:
				ChoicePopup owner = (ChoicePopup) question;
				ArrayList controllers = owner.entries;
				// Only the first entry's pinned flag is checked; while set, or with no entries,
				// layout passes leave the popup alone.
				if (owner.isShowing() && controllers.size() > 0 && !((ChoiceEntry) controllers.get(0)).controller.pinned)
				{
					View view = owner.anchor;
					if (view == null || !view.isShown())
					{
						owner.dismiss();
					}
					else
					{
						Iterator iterator = controllers.iterator();
						while (iterator.hasNext())
						{
							ChoiceEntry controller = (ChoiceEntry) iterator.next();
							controller.controller.refresh();
						}
					}
				}
				return;
			default:
				FilterPopup owner2 = (FilterPopup) question;
				FilterState filter = owner2.filter;
				// A locked filter is left untouched.
				if (owner2.isShowing() && !filter.locked)
				{
					View view2 = owner2.anchor;
					if (view2 == null || !view2.isShown())
					{
						owner2.dismiss();
					}
					else
					{
						filter.apply();
					}
				}
				return;
			case 0:
				SearchPanel panel = (SearchPanel) question;
				if (panel.closed || panel.searching)
				{
					return;
				}
				else if (!panel.isEnabled.getAsBoolean())
				{
					panel.close();
				}
				else
				{
					// A changed content hash reruns sender population and a fresh search; an
					// unchanged one only redraws highlights.
					int hash = panel.contentHash();
					if (panel.contentHash != hash)
					{
						panel.contentHash = hash;
						panel.populateSenders();
						panel.search(false, false);
					}
					else
					{
						panel.updateHighlights();
					}
				}
				return;
		}
	}
}
