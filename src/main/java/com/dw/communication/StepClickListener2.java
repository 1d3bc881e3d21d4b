/*
 * Click handler that moves a shared counter by 25, down for mode 0 without going below 0 and up
 * otherwise, then runs onChange.
 */
package com.dw.communication;

import android.view.View;

/**
 * counter is a one-element array so the new value is seen by every holder of the same array.
 */
public final class StepClickListener2 implements View.OnClickListener { public final int mode; public final int[] counter; public final ActivityActionTask onChange; public StepClickListener2(int[] counter,ActivityActionTask onChange,int mode){this.mode=mode;this.counter=counter;this.onChange=onChange;} @Override public final void onClick(View view){ switch(mode){case 0:{ boolean snapshot=MainActivity.previewsPaused;counter[0]=Math.max(0,counter[0]-25);onChange.run();return;}default:{ boolean snapshot=MainActivity.previewsPaused;counter[0]+=25;onChange.run();return;}}} }
