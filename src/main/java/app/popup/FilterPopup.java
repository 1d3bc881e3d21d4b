package app.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import app.widget.FilterState;

/** A popup that shows a filtered list at its anchor. */
public final class FilterPopup extends PopupWindow {

    public final FilterState filter;
    public View anchor;

    public FilterPopup(Context context, FilterState filter) {
        super(context);
        this.filter = filter;
    }
}
