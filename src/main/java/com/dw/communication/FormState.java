/*
 * Mutable draft of one form, holding text and flag fields with non-null defaults, its question
 * drafts, and per-key maps for views and listeners.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.IdentityHashMap;

public final class FormState {
    public boolean required;
    public boolean locked;
    public boolean visible;
    public boolean editable;
    public boolean submitted;
    public boolean anonymous;
    /**
     * Text fields start as empty strings, not null, so callers can read them without null checks.
     */
    public String title = "";
    public String body = "";
    public String label = "";
    public String placeholder = "";
    public final RequestIdProvider validator = new RequestIdProvider();
    public String formType = "form";
    public String helpText = "";
    public String errorText = "";
    public final ToggleState options = new ToggleState();
    public String backgroundColor = "#EAF3FA";
    public String value = "";
    /** The chat the draft belongs to and its form id once sent; empty while unknown. */
    public String chatId = "";
    public String formId = "";
    public String borderStyle = "none";
    public boolean enabledFlag = true;
    /**
     * Question drafts in display order; the list itself is fixed but its contents change.
     */
    public final ArrayList<QuestionDraft> fields = new ArrayList<>();
    /**
     * IdentityHashMap compares keys by reference, so two equal but distinct key objects get
     * separate entries.
     */
    public final IdentityHashMap viewsByKey = new IdentityHashMap();
    public final IdentityHashMap listenersByKey = new IdentityHashMap();

    public FormState() {
    }
}
