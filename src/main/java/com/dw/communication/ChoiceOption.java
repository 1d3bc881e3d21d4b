package com.dw.communication;

/** One choice of a ChoiceDialog: the label shown and the value handed on. */
public final class ChoiceOption {
    public final String label;
    public final Object value;

    public ChoiceOption(String label, Object value) {
        this.label = label;
        this.value = value;
    }
}
