package com.dw.communication;

/**
 * Callback reporting progress as the amount sent so far out of total.
 */
public interface ProgressListener3 {void onProgress(long sent, long total);}
