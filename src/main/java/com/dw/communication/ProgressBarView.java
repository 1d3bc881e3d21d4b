/*
 * Draws a fixed horizontal progress bar: the whole view is filled in the divider colour, then the
 * left fraction of its width is drawn in the given colour.
 */
package com.dw.communication;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public final class ProgressBarView extends View{

public final double fraction;
public final int color;
public final Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);

public ProgressBarView(Context context,double fraction,int color){
super(context);
this.fraction=fraction;
this.color=color;
// The bar is excluded from accessibility services.
setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
}

@Override public void onDraw(Canvas canvas){
super.onDraw(canvas);
paint.setColor(UiStyles.dividerColor);
canvas.drawRect(0,0,getWidth(),getHeight(),paint);
paint.setColor(color);
// The fraction is not clamped. For example, 0.25 on a 200 px wide view fills 50 px, and 0 leaves
// only the track.
canvas.drawRect(0,0,(float)(getWidth()*fraction),getHeight(),paint);
}
}
