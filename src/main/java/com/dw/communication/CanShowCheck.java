package com.dw.communication;

import java.util.function.BooleanSupplier;

/** Answers whether the work it guards may still go ahead. */
public interface CanShowCheck extends BooleanSupplier {
}
