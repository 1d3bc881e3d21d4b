package com.dw.communication;

/** A value handed to a result dispatcher, with whether the binding is still active. */
public final class Binding {
    public final Object value;
    public final boolean active;

    public Binding(Object value, boolean active) {
        this.value = value;
        this.active = active;
    }
}
