/*
 * Holds the JSON object, views and item list for one rendered form entry. Every field is public
 * and set by callers; enabled starts as true and items starts empty.
 */
package com.dw.communication;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ViewBindingHolder {
    public JSONObject json;
    public LinearLayout container;
    public boolean enabled = true;
    public TextView titleText;
    public EditText editText;
    public RadioGroup radioGroup;
    public QuestionView selection;
    public final ArrayList items = new ArrayList<>();
}
