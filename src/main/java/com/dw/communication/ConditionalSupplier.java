/*
 * Boolean check whose mode picks which owner and condition it evaluates. Modes 0 to 3 run the same
 * test: the session condition must hold and the adapter's source thread must be alive. Any other
 * mode treats the owner as the main activity and answers true only when the condition holds,
 * screenState equals 8 and no chat is open. The owner and condition must have the types the chosen
 * mode casts to, or getAsBoolean throws ClassCastException.
 */
package com.dw.communication;

import java.util.function.BooleanSupplier;

public final class ConditionalSupplier implements BooleanSupplier {
    public final int mode;
    public final Object owner;
    public final BooleanSupplier condition;

    @Override
    public final boolean getAsBoolean() {
        boolean result = false;
        switch (mode) {
            case 0: {
                SessionStillActiveCondition session = (SessionStillActiveCondition) owner;
                BooleanSupplierAdapter adapter = (BooleanSupplierAdapter) condition;
                // Short-circuits: when the session check is false, isAlive is never called.
                if (!session.getAsBoolean() || !adapter.source.isAlive()) {
                    return result;
                }
                return true;
            }
            case 1: {
                SessionStillActiveCondition session = (SessionStillActiveCondition) owner;
                BooleanSupplierAdapter adapter = (BooleanSupplierAdapter) condition;
                if (!session.getAsBoolean() || !adapter.source.isAlive()) {
                    return result;
                }
                return true;
            }
            case 2: {
                SessionStillActiveCondition session = (SessionStillActiveCondition) owner;
                BooleanSupplierAdapter adapter = (BooleanSupplierAdapter) condition;
                if (!session.getAsBoolean() || !adapter.source.isAlive()) {
                    return result;
                }
                return true;
            }
            case 3: {
                SessionStillActiveCondition session = (SessionStillActiveCondition) owner;
                BooleanSupplierAdapter adapter = (BooleanSupplierAdapter) condition;
                if (!session.getAsBoolean() || !adapter.source.isAlive()) {
                    return result;
                }
                return true;
            }
            default: {
                MainActivity main = (MainActivity) owner;
                BooleanSupplier check = condition;
                boolean paused = MainActivity.previewsPaused;
                // All three parts must pass; for example a true condition with a chat open still
                // gives false.
                if (!check.getAsBoolean() || main.screenState != 8 || main.currentChat != null) {
                    return result;
                }
                return true;
            }
        }
    }

    public ConditionalSupplier(Object owner, BooleanSupplier condition, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.condition = condition;
    }
}
