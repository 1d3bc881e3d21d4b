/*
 * Copies a form's title, body and four checkbox values from their views into the form through
 * MainActivity.readFormSettings. Both modes make the same call, so mode does not change the
 * result.
 */
package com.dw.communication;

import android.widget.CheckBox;
import android.widget.EditText;

public final
class SettingsSaveTask implements Runnable
{
    public final int                 mode;
    public final FormState form;
    public final EditText titleField;
    public final EditText bodyField;
    public final CheckBox first;
    public final CheckBox second;
    public final CheckBox third;
    public final CheckBox fourth;

    public SettingsSaveTask(MainActivity activity, FormState form, EditText titleField, EditText bodyField, CheckBox cb1, CheckBox cb2, CheckBox cb3, CheckBox cb4, int mode)
    {
        this.mode = mode;
        this.form = form;
        this.titleField = titleField;
        this.bodyField = bodyField;
        this.first = cb1;
        this.second = cb2;
        this.third = cb3;
        this.fourth = cb4;
    }

    public final void run()
    {
        switch (mode) {
            case 0: {
                CheckBox localCb3 = third;
     CheckBox localCb4 = fourth;
                // The views are passed in field order: title, body, then the first to fourth
                // checkbox.
                MainActivity.readFormSettings(form, titleField, bodyField, first, second, localCb3, localCb4);
                return;
            }
            default: {
                CheckBox localCb3 = third;
     CheckBox localCb4 = fourth;
                MainActivity.readFormSettings(form, titleField, bodyField, first, second, localCb3, localCb4);
                return;
            }
        }
    }
}
