/*
 * Reacts to layout changes in one of two ways chosen by kind, with target and extra cast to match.
 * Kind 0 re-centres an icon by padding its button; any other kind posts a stored task to a
 * ScrollView after every layout change.
 */
package com.dw.communication;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;

public final class LayoutChangeListener2 implements View.OnLayoutChangeListener{
    public final int kind;
@Override public void onLayoutChange(View view,int left,int top,int right,int bottom,int oldLeft,int oldTop,int oldRight,int oldBottom){switch(kind){
    case 0:{
Context context=(Context)target;
ImageButton button=(ImageButton)extra;
// pad evenly so a 24dp icon stays centred in the button's smaller side
int padding=Math.max(0,(Math.min(right-left,bottom-top)-UiStyles.dp(context,24))/2);
// Padding is set only when it changes, because setting it requests another layout, which would
// call this listener again.
if(button.getPaddingLeft()!=padding){
button.setPadding(padding,padding,padding,padding);
}
break;
}
    default:{
ScrollView scrollView=(ScrollView)target;
BackgroundTask4 task=(BackgroundTask4)extra;
scrollView.post(task);
}
}}
public final Object target;
public final Object extra;
public LayoutChangeListener2(Object target,Object data,int kind){
this.kind=kind;
this.target=target;this.extra=data;}
}
