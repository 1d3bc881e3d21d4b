/*
 * Passes an empty string to the consumer when run; every mode does exactly the same.
 */
package com.dw.communication;

/** Delivers an empty string. */
public final class EmptyStringRunnable implements Runnable {

   public final TimeoutAwareConsumer consumer;
   public final int mode;

   public EmptyStringRunnable(TimeoutAwareConsumer consumer, int mode) {
      this.mode = mode;
      this.consumer = consumer;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0: consumer.accept(""); break;
         case 1: consumer.accept(""); break;
         default: consumer.accept(""); break;
      }
   }
}
