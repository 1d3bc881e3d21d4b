/*
 * Reacts to a change in a radio group's checked button in one of three ways, chosen by mode: it
 * marks a SpaceView dirty and refreshes its controls, re-applies conditional visibility for a list
 * of conditions, or stores the chosen visibility scope in SharedPreferences. The constructor that
 * takes a list always uses mode 1.
 */
package com.dw.communication;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioGroup;

import java.util.ArrayList;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final Object target;

    public RadioCheckListener(MainActivity activity, ArrayList conditions) {
        int x = 1;
        this.mode = x;
        this.target = conditions;
    }

    public RadioCheckListener(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        int i2 = this.mode;
        Object obj = this.target;
        switch (i2) {
            case 0:
                SpaceView spaceView = (SpaceView) obj;
                boolean z = true;
                spaceView.dirty = z;
                spaceView.updateControls();
                break;
            case 1:
                MainActivity.applyConditionalVisibility((ArrayList) obj);
                break;
            default:
                SharedPreferences preferences = (SharedPreferences) obj;
                int surfaceColor = OnboardingActivity.surfaceColor;
                View view = radioGroup.findViewById(i);
                // When the group is cleared the id is -1, no view is found, and nothing is
                // written.
                if (view != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    String str = "everyone";
                    // The checked button's tag holds the scope; unknown values are normalized, else fall back to everyone
                    String str2 = String.valueOf(view.getTag());
                    // A button with no tag gives the text null rather than an empty string, so it
                    // goes through normalization instead of taking the direct fallback.
                    if (!str2.isEmpty()) {
                        if (!AppPrefs.isVisibilityKey(str2)) {
                            String normalized = AppPrefs.normalizeVisibility(str2);
                            str2 = normalized != null ? normalized : str;
                        }
                    } else {
                        str2 = str;
                    }
                    String key = "pending_scope";
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    editor.putString(key, str2).apply();
                    break;
                } else {
                    break;
                }
        }
    }
}
