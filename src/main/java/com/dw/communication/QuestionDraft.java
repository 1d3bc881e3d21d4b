/*
 * Mutable question model that starts with a random "q"-prefixed UUID id, the shortText type and
 * two blank options, so editing choices begins with two slots.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

// Holds an editable form question.
public final class QuestionDraft {public String id = "q" + UUID.randomUUID().toString(), text = "", type = "shortText", placeholder = "";
    public final ArrayList<String> options = new ArrayList<>(); public final ArrayList rows = new ArrayList<>(); public double weight = 1.0; public int maxLength = 3;
    public JSONObject settings; public JSONObject choices; public JSONObject validation; public String note = ""; public boolean required;
    public QuestionDraft() { options.add(""); options.add(""); }}
