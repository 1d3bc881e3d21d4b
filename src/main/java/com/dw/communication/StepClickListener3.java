/*
 * Steps a shared counter by 25 and then runs the first shared action. Mode 0 steps it down, never
 * below zero; other modes step it up.
 */
package com.dw.communication;

import android.view.View;

/** Steps a shared counter down or up by 25 and runs the refresh action. */
public final class StepClickListener3 implements View.OnClickListener {

   public final int[] counters;
   public final Runnable[] actions;
   public final int mode;

   public StepClickListener3(int[] counters, Runnable[] actions, int mode) {
      this.mode = mode;
      this.counters = counters;
      this.actions = actions;
   }

   @Override
   public final void onClick(View v) {
      switch (mode) {
         case 0:
            // For example, 10 becomes 0, not -15.
            counters[0] = Math.max(0, counters[0] - 25);
            actions[0].run();
            break;
         default:
            // The upward step has no upper limit.
            counters[0] += 25;
            actions[0].run();
            break;
      }
   }
}
