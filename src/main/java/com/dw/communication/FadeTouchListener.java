package com.dw.communication;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch. A click fires only when the finger lifts inside the view's bounds. Lifting
 * or cancelling fades the view back to alpha 1 over 140 ms.
 */
public final class FadeTouchListener implements View.OnTouchListener { @Override public final boolean onTouch(View view,MotionEvent event){boolean outside=false;if(event.getActionMasked()==MotionEvent.ACTION_DOWN)view.setAlpha(.9F);else if(event.getActionMasked()==MotionEvent.ACTION_UP){outside=event.getX()<0||event.getX()>view.getWidth()||event.getY()<0||event.getY()>view.getHeight();view.animate().alpha(1F).setDuration(140L).start();if(!outside)view.performClick();}else if(event.getActionMasked()==MotionEvent.ACTION_CANCEL)view.animate().alpha(1F).setDuration(140L).start();return true;} }
