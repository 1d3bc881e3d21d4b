package com.dw.communication;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * Shows a Jatayu AI result in the AI sheet (showAiSheet). The text is stored in resultHolder[0]
 * for the Translate and "Use this reply" buttons, shown in resultView under resultTitle, and the
 * Use button (useButtonHolder[0], created after this presenter) is enabled and shown at full
 * opacity. A blank result hides the result views and disables the Use button again (dimmed to
 * 55%, as it starts). Kind 11 is the only kind.
 */
public final class ResultPresenter implements Consumer<String> {
    public final String[] resultHolder;
    public final Button[] useButtonHolder;
    public final TextView resultView;
    public final TextView resultTitle;
    public final int kind;

    public ResultPresenter(String[] resultHolder, Button[] useButtonHolder, TextView resultView, TextView resultTitle, int kind) {
        this.resultHolder = resultHolder;
        this.useButtonHolder = useButtonHolder;
        this.resultView = resultView;
        this.resultTitle = resultTitle;
        this.kind = kind;
    }

    @Override
    public void accept(String result) {
        String text = result == null ? "" : result.trim();
        resultHolder[0] = text;
        boolean shown = !text.isEmpty();
        resultView.setText(text);
        resultView.setVisibility(shown ? View.VISIBLE : View.GONE);
        resultTitle.setVisibility(shown ? View.VISIBLE : View.GONE);
        Button useButton = useButtonHolder[0];
        if (useButton != null) {
            useButton.setEnabled(shown);
            useButton.setAlpha(shown ? 1.0F : 0.55F);
        }
    }
}
