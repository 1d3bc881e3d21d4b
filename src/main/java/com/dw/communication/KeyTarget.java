/*
 * Pairs a key code with a KeyEvent callback, both fixed at construction.
 */
package com.dw.communication;

import android.view.KeyEvent;

public final class KeyTarget
{
	public final int keyCode;
	
	public final KeyEvent.Callback target;
		
	public KeyTarget(KeyEvent.Callback callback, int keyCode)
	{
		this.keyCode = keyCode;
		this.target = callback;
	}
		
}
