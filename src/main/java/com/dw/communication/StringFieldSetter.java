/*
 * Stores a String into a FilterCriteria: mode 0 sets query and any other mode sets hours; a
 * non-String value throws ClassCastException.
 */
package com.dw.communication;

import java.util.function.Consumer;

public final class StringFieldSetter implements Consumer{
  public final int mode;
  public final FilterCriteria holder;

  public StringFieldSetter(FilterCriteria holder,int mode){
    this.mode=mode; this.holder=holder;
  }

  @Override
  public void accept(Object value){
    switch(mode){
      case 0->holder.query=(String)value;
      default->holder.hours=(String)value;
    }
  }
}
