package app.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;

/** A popup of choice lists shown at its anchor; entries holds the open lists, first on top. */
public final class ChoicePopup extends PopupWindow {

    public final ArrayList<ChoiceEntry> entries = new ArrayList<>();
    public View anchor;

    public ChoicePopup(Context context) {
        super(context);
    }
}
