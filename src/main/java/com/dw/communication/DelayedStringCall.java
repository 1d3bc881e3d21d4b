/*
 * Runnable that calls TaskHelper.onEvent with its three stored strings when run; mode 0 and every
 * other mode make the same call.
 */
package com.dw.communication;

public final class DelayedStringCall implements Runnable { public final int mode; public final TaskHelper target; public final String first; public final String second; public final String third; public DelayedStringCall(TaskHelper target,String first,String second,String third,int mode){this.mode=mode;this.target=target;this.first=first;this.second=second;this.third=third;} @Override public final void run(){ switch(mode){case 0:target.onEvent(first,second,third);break;default:target.onEvent(first,second,third);}} }
