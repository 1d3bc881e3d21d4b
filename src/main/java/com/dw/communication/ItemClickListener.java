/*
 * A clickable link whose text is a user name; a click opens that user's profile dialog through the
 * item's activity and model, both branches make the same call, and a null item ignores clicks.
 */
package com.dw.communication;

import android.view.View;

public final class ItemClickListener extends LinkSpan{
  public final ModelDataCallback item;

  public ItemClickListener(String text,ModelDataCallback item){
    super(text); this.item=item;
  }

  @Override
  public void onClick(View widget){
    if(item!=null){
      String user=text;
      switch(item.mode){
        case 1->item.activity.showProfileDialog(item.model,user,true);
        default->item.activity.showProfileDialog(item.model,user,true);
      }
    }
  }
}
