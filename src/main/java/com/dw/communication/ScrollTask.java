/*
 * Runs one of two scroll view actions: mode 0 asks for insets to be applied again, and any other
 * mode calls fullScroll with a fixed direction.
 */
package com.dw.communication;

import android.widget.ScrollView;

public final class ScrollTask implements Runnable {
  public final int mode;
  public final ScrollView scrollView;

  public ScrollTask(ScrollView scrollView, int mode) {
    this.mode = mode;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        scrollView.requestApplyInsets();
        break;
      default:
        boolean w = MainActivity.previewsPaused;
        scrollView.fullScroll(130);
        break;
    }
  }
}
