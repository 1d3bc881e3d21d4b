package com.dw.communication;

import java.util.function.UnaryOperator;

/**
 * Translates interface text for views that take a translator: kind 0 through a SpaceView, any
 * other kind through MainActivity.localize. The owner must be of that type, or the cast fails.
 */
public final class ThemeCallback implements UnaryOperator<String> {
    public final Object owner;
    public final int kind;

    public ThemeCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public String apply(String text) {
        switch (kind) {
            case 0:
                return ((SpaceView) owner).translate(text);
            default:
                return ((MainActivity) owner).localize(text);
        }
    }
}
