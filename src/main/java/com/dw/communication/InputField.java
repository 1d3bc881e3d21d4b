/*
 * Holds a field's label, its editable value and optional choices; the constructor leaves input
 * null.
 */
package com.dw.communication;

import android.widget.EditText;

import java.util.ArrayList;

public final class InputField {
  public final String label;
  public String value;
  public final ArrayList<String> options;
  public EditText input;

  public InputField(String label,String value,ArrayList<String> options){
    this.label=label; this.value=value; this.options=options;
  }
}
