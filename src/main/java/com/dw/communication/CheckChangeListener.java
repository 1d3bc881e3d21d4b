/*
 * Routes a compound button's checked-state change to one action, chosen by an integer mode fixed
 * at construction. The stored target is cast to the type that mode expects, so mode and target
 * must be paired correctly or the cast throws ClassCastException. The new checked value is never
 * used; only the fact that a change happened matters.
 */
package com.dw.communication;

import android.widget.CompoundButton;

import java.util.ArrayList;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Object target;

    public CheckChangeListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * The MainActivity argument is not stored; this constructor always uses mode 4, so the list
     * goes to MainActivity.applyConditionalVisibility on each change.
     */
    public CheckChangeListener(MainActivity mainActivity, ArrayList arrayList) {
        this.mode = 4;
        this.target = arrayList;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Case order does not matter: default catches only modes outside 0 to 4, even though it is
        // written before cases 4 and 0.
        switch(this.mode){
            case 2: {
                // Mode 2 runs only the first element of the Runnable array; any other elements are
                // never run here.
                Runnable[] runnables = (Runnable[])this.target;
                boolean sessionActive = MainActivity.sessionActive;
                runnables[0].run();
                break;
            }
            case 1: {
                Runnable toggleRunnable = (Runnable)this.target;
                boolean sessionActive = MainActivity.sessionActive;
                toggleRunnable.run();
                break;
            }
            case 3: {
                SwitchRunnable switchRunnable = ((SwitchRunnable)this.target);
                boolean sessionActive = MainActivity.sessionActive;
                switchRunnable.run();
                break;
            }
            default: {
                Runnable optionRunnable = (Runnable) this.target;
                boolean sessionActive = MainActivity.sessionActive;
                optionRunnable.run();
                break;
            }
            case 4:
                MainActivity.applyConditionalVisibility((ArrayList)this.target);
                break;
            // Mode 0 only sets the SpaceView's dirty flag; nothing here requests a redraw.
            case 0:
                ((SpaceView)this.target).dirty = true;
                break;
        }
    }
}
