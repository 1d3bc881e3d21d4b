package com.dw.communication;

/** The step an asset pack runs on its own schedule, such as topping up its files. */
public interface AccountProfile extends Runnable {
}
