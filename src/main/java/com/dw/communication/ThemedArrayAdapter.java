/*
 * List adapter whose rows always take the app's current text colour and may wrap. Style 0 caps
 * each row at three lines ending in an ellipsis, while any other style lets rows wrap with no
 * limit.
 */
package com.dw.communication;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class ThemedArrayAdapter extends ArrayAdapter {
        public final int style;

        public ThemedArrayAdapter(Context context, int id, List items, int style) {
            super(context, id, items);
            this.style = style;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            switch (style) {
                case 0: {
                    // The row from the base adapter is recoloured on every call, so recycled views
                    // pick up the current UiStyles.textColor. The row layout's root must be a
                    // TextView, or the cast fails.
                    TextView row = (TextView) super.getView(position, view, parent);
                    row.setTextColor(UiStyles.textColor);
                    row.setSingleLine(false);
                    row.setMaxLines(3);
                    // The end ellipsis applies only because the three-line cap is set just above.
                    row.setEllipsize(TextUtils.TruncateAt.END);
                    return row;
                }
                default: {
                    TextView item = (TextView) super.getView(position, view, parent);
                    item.setTextColor(UiStyles.textColor);
                    item.setSingleLine(false);
                    return item;
                }
            }
        }
    }
