/*
 * Builds one form question as a vertical layout in one of two modes, picked by the "signature"
 * type: a signer name, a drawn signature and a consent box, or an editable list of attachments
 * whose actions go through the parent attacher. readValue takes a snapshot of the current
 * controls, and collectAnswer validates that snapshot into a cleaned JSON copy or throws through
 * AppPrefs.requireInput. setStatus sets the busy and locked flags, which block collection, and
 * updateEnabled applies the busy and read-only state to every tracked control. A view created
 * without a parent is always read-only.
 */
package com.dw.communication;

import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One rendered form question that collects either a signature or file attachments.
 */
public final class QuestionView extends LinearLayout {
    public final JSONObject question;
    /**
     * Every control added here is disabled while the view is read-only or busy.
     */
    public final ArrayList<View> inputs = new ArrayList<>();
    /**
     * Attachment open and remove controls follow a different rule: they stay enabled while not
     * busy, as long as a parent exists, even when the view is read-only.
     */
    public final ArrayList<View> attachmentViews = new ArrayList<>();
    /**
     * The field is stored under its EmptyMarker type; isPending casts it back to
     * FormEvidenceAttacher.
     */
    public final EmptyMarker parent;
    public final TextView statusView;
    public final Function labelResolver;
    public final boolean readOnly;
    public final SignaturePad signaturePad = new SignaturePad();
    /**
     * attachmentList is set only in attachment mode, and nameField, signatureView and consentBox
     * only in signature mode; readValue and renderAttachments pick the mode by checking which of
     * these is null.
     */
    public LinearLayout attachmentList;
    public EditText nameField;
    public SignaturePadView signatureView;
    public CheckBox consentBox;
    /**
     * The working list of attachment objects; it stays empty unless the answer was a JSONArray
     * that copied without error.
     */
    public JSONArray attachments = new JSONArray();
    public Button retryButton, removeButton;
    /**
     * busy mirrors setStatus's pending flag and locked mirrors its retryable flag; either one
     * makes collectAnswer fail.
     */
    public boolean busy, locked;

    public QuestionView(MainActivity ctx, JSONObject question, Object answer, boolean readOnly, FormEvidenceAttacher parent, Function resolver) {
        super(ctx);
        this.question = question;
        // A null parent forces read-only, so no action button is created that would reach a
        // missing attacher.
        this.readOnly = readOnly || parent == null;
        this.parent = parent;
        this.labelResolver = resolver;
        setOrientation(VERTICAL);
        // With state saving off, the framework does not restore this view's state; what it shows
        // comes from the answer passed in.
        setSaveEnabled(false);
        statusView = label(13, "");
        statusView.setAccessibilityLiveRegion(ACCESSIBILITY_LIVE_REGION_POLITE);
        statusView.setTextColor(UiStyles.mutedTextColor);
        statusView.setPadding(0, dp(4), 0, dp(4));
        JsonUtils.applyStatusStyle(statusView);

        if ("signature".equals(question.optString("type"))) {
            // A non-object answer becomes an empty object, so the name starts as "" and consent as
            // false.
            JSONObject value = answer instanceof JSONObject object ? object : new JSONObject();
            JSONArray strokes = value.optJSONArray("strokes");
            // Strokes are replayed only if the whole matrix passes validation. Each stroke starts
            // with startStroke at its first point and is closed with endStroke.
            if (strokes != null && AppPrefs.isValidScoreMatrix(strokes)) {
                for (int stroke = 0; stroke < strokes.length(); ++stroke) {
                    JSONArray points = strokes.optJSONArray(stroke);
                    for (int point = 0; point < points.length(); ++point) {
                        JSONArray coordinate = points.optJSONArray(point);
                        // Index 0 of each point is x and index 1 is y; optDouble turns a missing
                        // coordinate into NaN.
                        if (point == 0) signaturePad.startStroke((float) coordinate.optDouble(0), (float) coordinate.optDouble(1));
                        else signaturePad.addPoint((float) coordinate.optDouble(0), (float) coordinate.optDouble(1));
                    }
                    signaturePad.endStroke();
                }
            }
            nameField = new EditText(getContext());
            nameField.setTextSize(16);
            nameField.setTextColor(UiStyles.textColor);
            nameField.setId(View.generateViewId());
            TextView nameLabel = label(14, "Full name");
            nameLabel.setLabelFor(nameField.getId());
            nameLabel.setPadding(0, dp(4), 0, dp(6));
            addView(nameLabel);
            nameField.setSingleLine(true);
            nameField.setMinHeight(dp(48));
            nameField.setSaveEnabled(false);
            nameField.setBackgroundTintList(null);
            nameField.setBackground(UiStyles.createRoundedDrawable(getContext(), UiStyles.surfaceColor,
                    6, 1, UiStyles.inputColor));
            nameField.setPadding(dp(12), dp(10), dp(12), dp(10));
            nameField.setHintTextColor(UiStyles.mutedTextColor);
            // This 120-character limit matches the length check in collectAnswer, which applies
            // after trimming.
            nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120)});
            nameField.setText(value.optString("name"));
            addView(nameField, new LayoutParams(-1, -2));
            inputs.add(nameField);

            TextView signLabel = label(14, "Draw your signature");
            signLabel.setPadding(0, dp(12), 0, dp(6));
            addView(signLabel);
            ViewGroup signatureFrame = JsonUtils.createFrame(getContext());
            signatureView = new SignaturePadView(this);
            signatureFrame.addView(signatureView, new LayoutParams(-1, dp(140)));
            addView(signatureFrame, new LayoutParams(-1, -2));
            inputs.add(signatureView);
            if (!this.readOnly) {
                ApprovalLayout row = createRow();
                addButton(row, "Clear signature", R.drawable.ic_dw_delete, new app.bridge.TaskRunner(this, 9));
            }
            consentBox = new CheckBox(getContext());
            consentBox.setText(t("I confirm this is my signature."));
            consentBox.setTextColor(UiStyles.textColor);
            consentBox.setTextSize(14);
            consentBox.setPadding(0, dp(6), 0, dp(6));
            consentBox.setMinHeight(dp(48));
            consentBox.setSaveEnabled(false);
            consentBox.setChecked(value.optBoolean("consent"));
            consentBox.setButtonTintList(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                    new int[]{UiStyles.accentColor, UiStyles.inputColor}));
            addView(consentBox);
            inputs.add(consentBox);
            // The watcher is added after setText, so the initial name does not fire it.
            nameField.addTextChangedListener(new TextChangeWatcher(this, 4));
            updateEnabled();
        } else {
            if (answer instanceof JSONArray array) {
                // The string round trip makes a deep copy, so edits here never touch the caller's
                // array; a failed copy leaves the list empty.
                try { attachments = new JSONArray(array.toString()); } catch (Exception ignored) {}
            }
            attachmentList = new LinearLayout(ctx);
            attachmentList.setOrientation(VERTICAL);
            addView(attachmentList);
            if (!this.readOnly) {
                ApprovalLayout row = createRow();
                addButton(row, "Choose files", R.drawable.ic_dw_attach, new ListenerNotifier(this, parent, 0));
                if ("photo".equals(question.optString("type"))) {
                    addButton(row, "Take photo", R.drawable.ic_dw_camera, new ListenerNotifier(this, parent, 1));
                }
                ApprovalLayout actions = createRow();
                retryButton = addButton(actions, "Retry upload", R.drawable.ic_dw_refresh, new ListenerNotifier(this, parent, 2));
                removeButton = addButton(actions, "Remove selected files", R.drawable.ic_dw_close, new ListenerNotifier(this, parent, 3));
                // The retry and remove buttons stay hidden until setStatus is called with
                // retryable set to true.
                retryButton.setVisibility(GONE);
                removeButton.setVisibility(GONE);
            }
            // Renders any copied attachments; renderAttachments ends with updateEnabled, so both
            // modes leave the constructor with their enabled state applied.
            renderAttachments();
        }
        // The status line is added last so that it sits below every other control.
        addView(statusView, new LayoutParams(-1, -2));
    }

    public ApprovalLayout createRow() {
        ApprovalLayout row = new ApprovalLayout(this);
        addView(row, new LayoutParams(-1, -2));
        return row;
    }

    public Button addButton(ApprovalLayout row, String text, int icon, Runnable task) {
        Button button = UiStyles.createTextButton(getContext(), t(text), icon, UiStyles.accentColor, 48);
        // Each click goes through ActionClickListener4 with kind 14 and the given task, and the
        // button is tracked in inputs so that busy or read-only disables it.
        button.setOnClickListener(new ActionClickListener4(this, task, 14));
        LayoutParams params = new LayoutParams(-2, -2);
        params.setMarginEnd(dp(4));
        row.addView(button, params);
        inputs.add(button);
        return button;
    }

    /** Returns null for an empty optional answer, a JSONObject signature, or a JSONArray of attachments. */
    public Object collectAnswer(String signerName) throws JSONException {
        // A pending or failed attachment blocks every answer, even an empty optional one.
        AppPrefs.requireInput("Finish or remove the pending attachment before continuing.", !busy && !locked);
        Object value = readValue();
        // An empty answer passes only when the question is not required, and null is returned in
        // place of a value.
        if (AppPrefs.isEmptyAnswer(value)) {
            AppPrefs.requireInput("Answer required: " + question.optString("prompt", "Question"),
                    !question.optBoolean("required"));
            return null;
        }
        if ("signature".equals(question.optString("type"))) {
            AppPrefs.requireInput("Draw and confirm your signature.", value instanceof JSONObject);
            JSONObject signature = (JSONObject) value;
            AppPrefs.requireInput("Invalid signature.",
                    ProfileValidator.hasOnlyKeys(signature, "name", "consent", "strokes"));
            AppPrefs.requireInput("Enter your name and confirm your signature.",
                    signature.opt("name") instanceof String && Boolean.TRUE.equals(signature.opt("consent")));
            String name = signature.getString("name").trim();
            // The name is trimmed first, so "  Ann  " is stored as "Ann"; a name of only spaces
            // fails here.
            AppPrefs.requireInput("Enter the signer name.", !name.isEmpty() && name.length() <= 120);
            if (signerName != null) {
                // The match trims both sides and ignores case, so "ann" signs for the display name
                // "Ann ".
                AppPrefs.requireInput("Type your current display name to sign.",
                        name.equalsIgnoreCase(signerName.trim()));
            }
            JSONArray strokes = signature.optJSONArray("strokes");
            AppPrefs.requireInput("Draw your signature before continuing.", AppPrefs.isValidScoreMatrix(strokes));
            // The stored answer is rebuilt from checked parts: consent is fixed to true and the
            // strokes are deep-copied.
            JSONObject answer = new JSONObject()
                    .put("name", name)
                    .put("consent", true)
                    .put("strokes", new JSONArray(strokes.toString()));
            // The cap applies to the serialised UTF-8 bytes of the whole answer, name and strokes
            // included, and is inclusive at 60,000.
            AppPrefs.requireInput("Signature is too large.",
                    answer.toString().getBytes(StandardCharsets.UTF_8).length <= 60_000);
            return answer;
        }
        AppPrefs.requireInput("Attach files before continuing.", value instanceof JSONArray);
        JSONArray values = (JSONArray) value;
        JSONArray cleaned = new JSONArray();
        // The count is checked against readAttachmentLimit(question) before any item is inspected.
        AppPrefs.requireInput("Attach up to 3 files for this question.",
                values.length() <= AppPrefs.readAttachmentLimit(question));
        HashSet<String> ids = new HashSet<>();
        for (int index = 0; index < values.length(); ++index) {
            JSONObject attachment = values.optJSONObject(index);
            AppPrefs.requireInput("Attachment is not ready.",
                    attachment != null && ProfileValidator.hasOnlyKeys(attachment, "id", "name", "mime", "size"));
            String id = attachment.optString("id");
            // Ids are compared in lower case, so an upper-case and a lower-case form of the same
            // UUID count as a repeat; ids.add returns false on that second copy.
            AppPrefs.requireInput("Invalid or repeated attachment.",
                    StreamUtils.isUuid(id) && ids.add(id.toLowerCase(Locale.ROOT)));
            Object sizeValue = attachment.opt("size");
            // The size must be a whole-valued number: 2048 and 2048.0 pass, while 2048.5 fails.
            AppPrefs.requireInput("Invalid file size.", sizeValue instanceof Number number
                    && number.doubleValue() == number.longValue());
            // The mime must equal what mimeTypeFor derives from the file name, so a stored mime
            // that disagrees with the name's mapping is rejected.
            AppPrefs.requireInput("Invalid attachment metadata.",
                    attachment.opt("name") instanceof String
                    && attachment.opt("mime") instanceof String
                    && AppPrefs.mimeTypeFor(attachment.optString("name"))
                    .equals(attachment.optString("mime")));
            AppPrefs.validateAttachment(attachment.getLong("size"), attachment.optString("name"),
                    attachment.optString("mime"), "photo".equals(question.optString("type")));
            // Only the four known fields are copied into a fresh object, so the returned array
            // shares nothing with the working list.
            cleaned.put(new JSONObject().put("id", id)
                    .put("name", attachment.getString("name"))
                    .put("mime", attachment.getString("mime"))
                    .put("size", attachment.getLong("size")));
        }
        return cleaned;
    }

    public int dp(float value) {
        // Converts dp to pixels with rounding: at a density of 2.625, dp(48) is 126.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public Object readValue() throws JSONException {
        // In attachment mode a copy is returned, so a caller cannot change the working list
        // through the result.
        if (nameField == null) return new JSONArray(attachments.toString());
        return new JSONObject().put("name", nameField.getText().toString())
                .put("consent", consentBox.isChecked())
                .put("strokes", signaturePad.toJson());
    }

    public void updateEnabled() {
        for (View view : inputs) view.setEnabled(!readOnly && !busy);
        for (View view : attachmentViews) view.setEnabled(parent != null && !busy);
    }

    public boolean isPending() {
        // Without a parent, or while read-only or busy, this never reports the form open for input.
        if (readOnly || busy || parent == null) return false;
        // Only an editable, idle view that has a parent asks the uploader whether it is open.
        return ((FormEvidenceAttacher) parent).uploader.isOpen();
    }

    public TextView label(int size, String text) {
        TextView view = new TextView(getContext());
        view.setText(t(text));
        view.setTextSize(size);
        view.setTextColor(UiStyles.textColor);
        return view;
    }

    public String t(String text) {
        // All user-facing text goes through the resolver, whose result is cast to String.
        return (String) labelResolver.apply(text);
    }

    public void renderAttachments() {
        // Signature questions have no list, so this method does nothing for them.
        if (attachmentList == null) return;
        attachmentList.removeAllViews();
        attachmentViews.clear();
        for (int i = 0; i < attachments.length(); ++i) {
            JSONObject attachment = attachments.optJSONObject(i);
            if (attachment == null) continue;
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.TOP);
            String name = attachment.optString("name");
            Button open = UiStyles.createTextButton(getContext(), name, R.drawable.ic_dw_document,
                    UiStyles.textColor, 48);
            SpannableString label = new SpannableString(a0.j_2.o(name, "\n")
                    .append((attachment.optLong("size") + 1023) / 1024).append(" KB").toString());
            // Both spans run from name.length() + 1 to the end, muting and shrinking the size text
            // that follows the name.
            label.setSpan(new ForegroundColorSpan(UiStyles.mutedTextColor), name.length() + 1, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            label.setSpan(new RelativeSizeSpan(0.85f), name.length() + 1, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            open.setText(label);
            open.setTooltipText(name);
            open.setOnClickListener(new ActionClickListener4(this, attachment, 13));
            row.addView(open, new LayoutParams(0, -2, 1));
            attachmentViews.add(open);
            if (!readOnly) {
                View remove = UiStyles.createIconButton(getContext(), R.drawable.ic_dw_delete,
                        UiStyles.mutedTextColor, t("Remove") + ": " + name, false);
                // The handler gets the raw index i into attachments, which still counts entries
                // skipped above as null.
                remove.setOnClickListener(new ListClickHandler(this, i, 1));
                row.addView(remove, new LayoutParams(dp(48), dp(48)));
                attachmentViews.add(remove);
            }
            a0.j_2.u(-1, -2, attachmentList, row);
        }
        // Newly created rows start enabled, so the current busy and parent rules are applied to
        // them again.
        updateEnabled();
    }

    public void setStatus(String message, boolean pending, boolean retryable) {
        // A retryable status sets locked, shows the retry and remove buttons and uses the normal
        // text colour; a null message clears the status text.
        busy = pending;
        locked = retryable;
        statusView.setText(t(message == null ? "" : message));
        statusView.setTextColor(retryable ? UiStyles.textColor : UiStyles.mutedTextColor);
        if (retryButton != null) retryButton.setVisibility(retryable ? VISIBLE : GONE);
        if (removeButton != null) removeButton.setVisibility(retryable ? VISIBLE : GONE);
        updateEnabled();
    }

}
