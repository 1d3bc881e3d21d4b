/*
 * Dispatches spinner and list item selections to one of nine actions, chosen by a mode fixed at
 * construction. The shared target is cast to the type that mode expects, so a mismatched pair
 * throws ClassCastException. Some modes run a callback, some act on the selected position, and one
 * restyles the selected view. onNothingSelected sends every mode to an empty private method, so
 * clearing a selection changes nothing.
 */
package com.dw.communication;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.function.IntConsumer;

public final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final Object target;

    private final void ignoreSelectionNine(AdapterView<?> adapterView) {
    }

    public SpinnerSelectionListener2(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        switch (this.mode) {
            // Modes 0 and 3 ignore the position and only run the target.
            case 0:
                ((Runnable) this.target).run();
                return;
            case 1:
                SearchPanel searchPanel = (SearchPanel) this.target;
                // Mode 1 acts only when the panel is not repopulating its sender list and the
                // selected key differs from the stored one, so filling the list or reselecting the
                // same sender does not start a new search.
                if (!searchPanel.populatingSenders) {
                    String senderKey = searchPanel.selectedSenderKey();
                    String currentSender = searchPanel.selectedSender;
                    if (!senderKey.equals(currentSender)) {
                        searchPanel.selectedSender = searchPanel.selectedSenderKey();
                        searchPanel.search(true, true);
                    }
                }
                break;
            case 2:
                ((EditText) this.target).setVisibility(i == 5 ? 0 : 8);
                break;
            case 3:
                ((BackgroundTaskRunner) this.target).run();
                return;
            case 4:
                // Mode 4 colors the selected item with the activity's accent color and sets its
                // size to 15; setTextSize(float) treats the value as scaled pixels. Non-TextView
                // item views are left as they are.
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setTextColor(((MainActivity) this.target).accentColor);
                    textView.setTextSize(15.0f);
                }
                break;
            case 5:
                GrammarDialog grammarDialog = (GrammarDialog) this.target;
                // Position indexes LanguageCodes.LANGUAGE_CODES directly, so the spinner entries
                // must follow that array's order, and a position past its end throws. The check
                // then starts with downloadOnly cleared.
                grammarDialog.language = LanguageCodes.LANGUAGE_CODES[i];
                grammarDialog.downloadOnly = false;
                grammarDialog.startCheck(false);
                break;
            case 6:
                ((IntConsumer) this.target).accept(i);
                return;
            case 7:
                // Mode 7 does nothing for position -1, the value of AdapterView.INVALID_POSITION,
                // or when the list read from the target is null; otherwise it makes the list
                // selection visible again.
                if (i != -1) {
                    f.p0_2 dropDownList = ((f.z0_2) this.target).j;
                    if (dropDownList != null) {
                        dropDownList.setListSelectionHidden(false);
                        break;
                    }
                }
                break;
            default:
                ((SearchView) this.target).m(i);
                break;
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
        // Each mode has its own empty handler, so no mode reacts when the selection becomes empty.
        switch (this.mode) {
            case 0:
                ignoreSelectionOne(adapterView);
                return;
            case 1:
                ignoreSelectionFour(adapterView);
                return;
            case 2:
                ignoreSelectionNine(adapterView);
                return;
            case 3:
                ignoreSelectionEight(adapterView);
                return;
            case 4:
                ignoreSelectionThree(adapterView);
                return;
            case 5:
                ignoreSelectionFive(adapterView);
                return;
            case 6:
                ignoreSelectionTwo(adapterView);
                return;
            case 7:
                ignoreSelectionSix(adapterView);
                return;
            default:
                ignoreSelectionSeven(adapterView);
                return;
        }
    }

    private final void ignoreSelectionOne(AdapterView<?> adapterView) {
    }

    private final void ignoreSelectionTwo(AdapterView<?> adapterView) {
    }

    private final void ignoreSelectionThree(AdapterView<?> adapterView) {
    }

    private final void ignoreSelectionFour(AdapterView<?> adapterView) {
    }

    private final void ignoreSelectionFive(AdapterView<?> adapterView) {
    }

    private final void ignoreSelectionSix(AdapterView<?> adapterView) {
    }

    private final void ignoreSelectionSeven(AdapterView<?> adapterView) {
    }

    private final void ignoreSelectionEight(AdapterView<?> adapterView) {
    }
}
