package com.dw.communication;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

public final class ListItemClickListener implements AdapterView.OnItemClickListener{
  public final Object target;
  public final int mode;

  public ListItemClickListener(Object target,int mode){
    this.mode=mode; this.target=target;
  }

  @Override
  public void onItemClick(AdapterView parent,View view,int position,long id){
    // Mode 0 expects a TemplatePicker, and position must index its filteredItems. Any other mode
    // treats target as a SearchView.
    switch(mode){
      case 0->{
        var wizard=(TemplatePicker)target;
        var viewBinder=wizard.viewBinder;
        IdentifiedItem entry=(IdentifiedItem)wizard.filteredItems.get(position);
        var item=entry.item;
        // Entries without an item are handled by their label.
        if(item!=null) viewBinder.confirmDismiss(wizard.dialog,new DispatchRunnable(viewBinder,item,24));
        else viewBinder.confirmDismiss(wizard.dialog,new DispatchRunnable(viewBinder,entry.id,25));
      }
      default->{
        var view2=(SearchView)target; view2.l(position);
      }
    }
  }
}
