package runnables;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dw.communication.ProfessionalNetworkView;
import com.dw.communication.R;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * A runnable that keeps what it needs from where it was made. Kind 12 opens or closes a section
 * of the professional network screen; kind 13 draws the entries of a list editor, each with a
 * button that removes it.
 */
public final class CapturingRunnable implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /** Kind 13: the screen, the layout that shows the entries and the list of entries. */
    public CapturingRunnable(int kind, Object first, Object second, Object third, boolean unused) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /** Kind 12: the section body, the consumer that fills it and its header button. */
    public CapturingRunnable(LinearLayout body, Consumer consumer, Button header, int kind) {
        this.kind = kind;
        this.first = body;
        this.second = consumer;
        this.third = header;
    }

    @Override
    public void run() {
        switch (kind) {
            case 12: {
                LinearLayout body = (LinearLayout) first;
                Consumer consumer = (Consumer) second;
                Button header = (Button) third;
                // An open section closes; a closed one is filled afresh and opens, with the
                // chevron turned like addSection does for an expanded section.
                if (body.getVisibility() == View.VISIBLE) {
                    body.setVisibility(View.GONE);
                    header.setSelected(false);
                    header.setRotation(0.0F);
                } else {
                    body.removeAllViews();
                    consumer.accept(body);
                    body.setVisibility(View.VISIBLE);
                    header.setSelected(true);
                    header.setRotation(90.0F);
                }
                return;
            }
            default: {
                ProfessionalNetworkView view = (ProfessionalNetworkView) first;
                LinearLayout entries = (LinearLayout) second;
                ArrayList list = (ArrayList) third;
                entries.removeAllViews();
                for (Object entry : new ArrayList(list)) {
                    String text = (String) entry;
                    LinearLayout row = new LinearLayout(view.activity);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.addView(view.makeText(text, 14, false), new LinearLayout.LayoutParams(0, -2, 1));
                    ImageButton remove = view.makeIconButton(R.drawable.ic_dw_close, "close-outline", "Remove");
                    remove.setOnClickListener(v -> {
                        list.remove(text);
                        run();
                    });
                    row.addView(remove);
                    entries.addView(row);
                }
            }
        }
    }
}
