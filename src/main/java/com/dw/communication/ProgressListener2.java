/*
 * Callback that receives progress as a float.
 */
package com.dw.communication;

public interface ProgressListener2
{
	void onProgress(float progress);
}
