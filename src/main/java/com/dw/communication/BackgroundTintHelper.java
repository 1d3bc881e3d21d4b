/*
 * Packs three unrelated roles into six shared fields, picked by the constructor: a
 * byte-pair-encoding tokenizer that loadTokenizer builds and encode and decode use, a background
 * tint helper bound to a View and the shared DrawableManager, and a request record holding text,
 * language, task and a TextResultListener. Each method casts the fields to the types its own role
 * stores, so it only works on an instance built for that role. In the tint role each setter stores
 * ConnectionSpecBuilder tint data in a field and then calls applySupportBackgroundTint, which
 * picks the tint that reaches the view's background drawable.
 */
package com.dw.communication;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import compat.ViewAttributes;
import compat.ViewBackgroundTint;
import res.Styleable;
import app.remote.BackendClient;
import tint.DrawableManager;
import tint.ModeParser;

/**
 * Shared holder whose fields serve either a BPE tokenizer, a view background tint helper
 * or a translation request, depending on the constructor used.
 */
public final class BackgroundTintHelper {
    /**
     * Unknown-token id in the tokenizer role (decode drops it, encode gives it to unmapped
     * pieces), background resource id in the tint role (-1 until set), request id in the request
     * role.
     */
    public int id;
    public final Object viewVocabOrText;
    /**
     * Added-token map, which encode also uses to look up language ids; or the DrawableManager; or
     * the language, "English" when none was given.
     */
    public final Object managerTokensOrLanguage;
    /**
     * Merge ranks keyed by left side, NUL, right side; or the internal tint taken from the
     * background resource, null when none; or the task name.
     */
    public Object tintMergesOrMode;
    /**
     * Id-to-token map; or the tint set through setBackgroundTint and setBackgroundTintMode, which
     * outranks the internal one; or the result listener.
     */
    public Object tintTokenNamesOrHandler;
    /**
     * Ids of special added tokens, which decode skips; or, in the tint role, a scratch
     * ConnectionSpecBuilder reused by applySupportBackgroundTint.
     */
    public Object tmpTintOrSpecialIds;

    public BackgroundTintHelper(
            HashMap<String, Integer> vocab,
            HashMap<String, Integer> addedTokens,
            HashMap<String, Integer> bpeMerges,
            HashMap<Integer, String> idToToken,
            HashSet<Integer> eosTokenIds,
            int unkTokenId
    ) {
        this.viewVocabOrText = vocab;
        this.managerTokensOrLanguage = addedTokens;
        this.tintMergesOrMode = bpeMerges;
        this.tintTokenNamesOrHandler = idToToken;
        this.tmpTintOrSpecialIds = eosTokenIds;
        this.id = unkTokenId;
    }

    public BackgroundTintHelper(View view) {
        id = -1;
        this.viewVocabOrText = view;
        DrawableManager drawableManager;
        // The null check and createInstance call run under the class lock, so two threads cannot
        // run that check-and-create step at the same time.
        synchronized (DrawableManager.class) {
            if (DrawableManager.instance == null) {
                DrawableManager.createInstance();
            }
            drawableManager = DrawableManager.instance;
        }
        this.managerTokensOrLanguage = drawableManager;
    }

    public BackgroundTintHelper(int id, String text, String language, String task, TextResultListener handler) {
        this.id = id;
        this.viewVocabOrText = text;
        managerTokensOrLanguage = language == null ? "English" : language;
        tintMergesOrMode = task == null ? "translation" : task;
        this.tintTokenNamesOrHandler = handler;
    }

    /**
     * Builds a tokenizer from JSON: model.vocab fills both lookup maps, optional added_tokens
     * entries extend the added-token and reverse maps, and optional model.merges give each pair a
     * rank by array position. The unknown id is the "<unk>" vocab entry, or 3 when absent. Throws
     * JSONException when model or model.vocab is missing or a vocab value is not a number.
     */
    public static BackgroundTintHelper loadTokenizer(File tokenizerFile) throws IOException, JSONException {
        // Reject missing, empty or larger than 64 MiB files.
        if (!tokenizerFile.isFile() || tokenizerFile.length() <= 0 || tokenizerFile.length() > 67108864L) {
            throw new IllegalStateException("The tokenizer file is unavailable.");
        }
        String json;
        try (java.io.FileInputStream in = new java.io.FileInputStream(tokenizerFile)) {
            // The cast cannot overflow because the size was capped at 64 MiB above.
            int cap = (int) tokenizerFile.length();
            try (java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(cap)) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
                // Decoding as UTF-8 only after the whole file is read keeps multi-byte characters
                // split across 64 KiB reads intact.
                json = out.toString(java.nio.charset.StandardCharsets.UTF_8.name());
            }
        }
        JSONObject root = new JSONObject(json);
        JSONObject model = root.getJSONObject("model");
        JSONObject vocabObj = model.getJSONObject("vocab");
        // Twice the entry count, at least 64, so filling the map at the default 0.75 load factor
        // never rehashes.
        HashMap<String, Integer> vocab = new HashMap<>(Math.max(64, vocabObj.length() * 2));
        HashMap<Integer, String> idToToken = new HashMap<>(Math.max(64, vocabObj.length() * 2));
        Iterator<String> it = vocabObj.keys();
        while (it.hasNext()) {
            String key = it.next();

            int id = vocabObj.getInt(key);
            vocab.put(key, id);
            idToToken.put(id, key);
        }

        HashMap<String, Integer> addedTokens = new HashMap<>();
        HashSet<Integer> eosTokenIds = new HashSet<>();
        JSONArray added = root.optJSONArray("added_tokens");
        if (added != null) {
            for (int i = 0; i < added.length(); i++) {
                JSONObject t = added.optJSONObject(i);
                if (t == null) continue;
                String content = t.optString("content", "");
                int id = t.optInt("id", -1);
                // Entries with empty content or a missing or negative id are skipped; a kept entry
                // replaces any vocab token with the same id in the reverse map, and special ones
                // join the skip set.
                if (!content.isEmpty() && id >= 0) {
                    addedTokens.put(content, id);
                    idToToken.put(id, content);
                    if (t.optBoolean("special", false)) eosTokenIds.add(id);
                }
            }
        }

        HashMap<String, Integer> bpeMerges = new HashMap<>();
        JSONArray merges = model.optJSONArray("merges");
        if (merges != null) {
            for (int i = 0; i < merges.length(); i++) {

                // A merge is a two-element array or a string split at its first space, so "a bc d"
                // gives "a" and "bc d"; other shapes, or an empty side, are skipped. The value is
                // the index i, so earlier merges rank higher, and a repeated pair keeps its last
                // index.
                Object rawMerge = merges.opt(i);
                String left, right;
                if (rawMerge instanceof JSONArray) {
                    JSONArray pair = (JSONArray) rawMerge;
                    left = pair.optString(0, "");
                    right = pair.optString(1, "");
                } else if (rawMerge instanceof String) {
                    String[] parts = ((String) rawMerge).split(" ", 2);
                    if (parts.length == 2) {
                        left = parts[0];
                        right = parts[1];
                    } else {
                        left = "";
                        right = "";
                    }
                } else {
                    left = "";
                    right = "";
                }
                if (!left.isEmpty() && !right.isEmpty()) {
                    bpeMerges.put(UtilityHelpers.concatThree(left, "\0", right), i);
                }
            }
        }
        int unk = vocab.containsKey("<unk>") ? vocab.get("<unk>") : 3;
        return new BackgroundTintHelper(vocab, addedTokens, bpeMerges, idToToken, eosTokenIds, unk);
    }

    /**
     * Drops ids 0, 1 and 2, ids outside 0 to vocabSize minus 1, the unknown id, special ids, ids
     * with no token and tokens shaped like abc_Defg. Then ▁ becomes a space, ends are trimmed and
     * runs of spaces or tabs collapse: "▁Hel", "lo", "▁▁world" give " Hello  world", then "Hello
     * world".
     */
    @SuppressWarnings("unchecked")
    public String decode(ArrayList<Integer> ids, int vocabSize) {
        HashSet<Integer> eosTokenIds = (HashSet<Integer>) this.tmpTintOrSpecialIds;
        HashMap<Integer, String> idToToken = (HashMap<Integer, String>) this.tintTokenNamesOrHandler;
        StringBuilder sb = new StringBuilder();
        for (int i : ids) {
            if (i == 2 || i == 0 || i == 1) {
                // Do nothing
            } else if (i < 0 || i >= vocabSize || i == id || eosTokenIds.contains(i)) {
                // Do nothing
            } else {
                String token = idToToken.get(i);
                if (token != null && !token.matches("^[a-z]{3}_[A-Za-z]{4}\\s*$"))
                    sb.append(token);
            }
        }
        return sb.toString()
                .replace("▁", " ")
                .trim()
                .replaceAll("[ \\t]+", " ");
    }

    /**
     * Builds one row: source language id, target language id, one id per BPE piece, then 2 as the
     * end id. Missing language ids, or more than 256 ids in total, throw IllegalArgumentException
     * instead of truncating.
     */
    @SuppressWarnings("unchecked")
    public long[][] encode(int vocabSize, String text, String sourceLanguage, String targetLanguage) {
        final int padTokenId = this.id;
        final HashMap<String, Integer> vocab = (HashMap<String, Integer>) this.viewVocabOrText;
        final HashMap<String, Integer> languageIds = (HashMap<String, Integer>) this.managerTokensOrLanguage;

        Integer sourceLanguageId = languageIds.get(sourceLanguage);
        Integer targetLanguageId = languageIds.get(targetLanguage);
        if (sourceLanguageId == null || targetLanguageId == null) {
            throw new IllegalArgumentException("This language pair is not available in the installed model.");
        }
        final ArrayList<Integer> ids = new ArrayList<>();
        ids.add(sourceLanguageId);
        ids.add(targetLanguageId);
        // Null counts as empty; after NFKC, whitespace runs become one space and ends are trimmed,
        // then non-empty text gets a leading ▁ and spaces become ▁, so " Hi  there" becomes
        // "▁Hi▁there".
        text = text == null ? "" : java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFKC);
        text = text.replaceAll("\\s+", " ").trim();
        if (!text.isEmpty()) text = "▁" + text.replace(" ", "▁");
        final HashMap<String, Integer> mergeRanks = (HashMap<String, Integer>) this.tintMergesOrMode;
        List<String> bpePieces;
        if (!text.isEmpty()) {
            // Start from single code points, then keep merging the adjacent pair with the lowest rank.
            bpePieces = new ArrayList<>(text.length());
            // Stepping by code point keeps surrogate pairs, such as emoji, in one piece.
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                bpePieces.add(new String(Character.toChars(codePoint)));
                i += Character.charCount(codePoint);
            }
            // Stops once one piece remains or no adjacent pair has a rank; each round rescans
            // every pair.
            while (bpePieces.size() > 1) {
                int bestRank = Integer.MAX_VALUE;
                String bestPair = null;
                for (int i = 0; i < bpePieces.size() - 1; i++) {
                    String pair = UtilityHelpers.concatThree(bpePieces.get(i), "\0", bpePieces.get(i + 1));
                    Integer rank = mergeRanks.get(pair);
                    if (rank != null && rank < bestRank) {
                        bestRank = rank;
                        bestPair = pair;
                    }
                }
                if (bestPair == null) break;
                int separator = bestPair.indexOf("\0");
                String left = bestPair.substring(0, separator);
                String right = bestPair.substring(separator + 1);
                List<String> merged = new ArrayList<>(bpePieces.size());
                // All occurrences of the best pair merge in one left-to-right pass without
                // overlap: pieces a, a, a with pair a+a give aa, a.
                for (int i = 0; i < bpePieces.size(); i++) {
                    if (i + 1 < bpePieces.size() && left.equals(bpePieces.get(i)) && right.equals(bpePieces.get(i + 1))) {
                        merged.add(left.concat(right));
                        i++;
                    } else {
                        merged.add(bpePieces.get(i));
                    }
                }
                bpePieces = merged;
            }
        } else {
            bpePieces = Collections.emptyList();
        }
        for (String piece : bpePieces) {
            // Pieces missing from the vocabulary, or with an id at or above vocabSize, take the
            // unknown id.
            int id = vocab.containsKey(piece) ? vocab.get(piece) : padTokenId;
            ids.add(id < vocabSize ? id : padTokenId);
        }
        ids.add(2);
        if (ids.size() > 256) {
            throw new IllegalArgumentException("This message is too long for the on-device model.");
        }
        long[][] inputIds = new long[1][ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            inputIds[0][i] = ids.get(i);
        }
        return inputIds;
    }

    /**
     * Records the resource id and looks up its tint list under the manager's lock; that list
     * becomes the internal tint, and with no manager or no list the internal tint is cleared.
     */
    public void setBackgroundResource(int backgroundResId) {
        this.id = backgroundResId;
        DrawableManager drawableManager = (DrawableManager) this.managerTokensOrLanguage;
        ColorStateList tintList;
        if (drawableManager != null) {
            Context context = ((View) viewVocabOrText).getContext();
            synchronized (drawableManager) {
                tintList = drawableManager.resourceManager.getTintList(context, backgroundResId);
            }
        } else {
            tintList = null;
        }
        setInternalBackgroundTint(tintList);
        applySupportBackgroundTint();
    }

    /**
     * Does nothing without a background. When an internal tint exists, a tint list or mode
     * reported by ViewBackgroundTint wins if either is present; otherwise the explicit tint is
     * used, and the internal tint only when no explicit tint was ever set.
     */
    public void applySupportBackgroundTint() {
        View view = (View) this.viewVocabOrText;
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            ConnectionSpecBuilder internalBackgroundTint = (ConnectionSpecBuilder) this.tintMergesOrMode;
            if (internalBackgroundTint != null) {
                if (tmpTintOrSpecialIds == null) {
                    tmpTintOrSpecialIds = new ConnectionSpecBuilder();
                }

                ConnectionSpecBuilder tmpInfo = (ConnectionSpecBuilder) tmpTintOrSpecialIds;
                // Resetting the scratch object on every call stops values from an earlier call
                // carrying over.
                tmpInfo.tintList = null;
                tmpInfo.hasTintList = false;
                tmpInfo.tintMode = null;
                tmpInfo.hasTintMode = false;

                ColorStateList tintList = ViewBackgroundTint.getBackgroundTintList(view);
                if (tintList != null) {
                    tmpInfo.hasTintList = true;
                    tmpInfo.tintList = tintList;
                }

                android.graphics.PorterDuff.Mode tintMode = ViewBackgroundTint.getBackgroundTintMode(view);
                if (tintMode != null) {
                    tmpInfo.hasTintMode = true;
                    tmpInfo.tintMode = tintMode;
                }
                if (tmpInfo.hasTintList || tmpInfo.hasTintMode) {
                    DrawableManager.tintDrawable(
                            bgDrawable, tmpInfo, view.getDrawableState());
                    return;
                }
            }
            ConnectionSpecBuilder backgroundTint = (ConnectionSpecBuilder) this.tintTokenNamesOrHandler;
            if (backgroundTint != null) {
                DrawableManager.tintDrawable(bgDrawable, backgroundTint, view.getDrawableState());
            } else {
                if (internalBackgroundTint != null) {
                    DrawableManager.tintDrawable(bgDrawable, internalBackgroundTint, view.getDrawableState());
                }
            }
        }
    }

    /**
     * Index 0 is the background resource, whose tint list becomes the internal tint when the
     * lookup finds one; index 1 is a tint list and index 2 a tint mode, both set on the view.
     */
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        View view = (View) this.viewVocabOrText;
        Context context = view.getContext();
        int[] backgroundTintHelper = Styleable.viewBackground;
        BackendClient backendClient = BackendClient.obtainStyled(context, attrs, backgroundTintHelper, defStyleAttr);
        TypedArray a = (TypedArray) backendClient.secondary;
        ViewAttributes.saveAttributeData(view, view.getContext(), backgroundTintHelper, attrs, (TypedArray) backendClient.secondary, defStyleAttr);
        try {
            if (a.hasValue(0)) {
                id = a.getResourceId(0, -1);
                DrawableManager drawableManager = (DrawableManager) this.managerTokensOrLanguage;
                Context tintContext = view.getContext();
                int backgroundResId = id;
                ColorStateList tint;
                synchronized (drawableManager) {
                    tint = drawableManager.resourceManager.getTintList(tintContext, backgroundResId);
                }
                if (tint != null) {
                    setInternalBackgroundTint(tint);
                }
            }

            if (a.hasValue(1)) {
                ViewBackgroundTint.setBackgroundTintList(
                        view, backendClient.getColorStateList(1));
            }

            if (a.hasValue(2)) {
                PorterDuff.Mode tintMode = ModeParser.parseTintMode(a.getInt(2, -1),
                        null);
                ViewBackgroundTint.setBackgroundTintMode(view, tintMode);
            }
        } finally {
            // Runs in finally so the styled attributes are released even when a lookup throws.
            backendClient.recycleStyles();
        }

    }

    /**
     * A non-null tint replaces only the list in the internal tint, keeping any mode already there;
     * null drops the whole internal tint.
     */
    public void setInternalBackgroundTint(ColorStateList tint) {
        if (tint != null) {
            if (tintMergesOrMode == null) {
                tintMergesOrMode = new ConnectionSpecBuilder();
            }
            ConnectionSpecBuilder tintInfo = (ConnectionSpecBuilder) this.tintMergesOrMode;
            tintInfo.tintList = tint;
            tintInfo.hasTintList = true;
        } else {
            tintMergesOrMode = null;
        }
        applySupportBackgroundTint();
    }

    /**
     * Keeps any mode set earlier; a null tint is still stored with hasTintList true, so the
     * explicit object still outranks the internal tint.
     */
    public void setBackgroundTint(ColorStateList tint) {
        if (tintTokenNamesOrHandler == null) {
            tintTokenNamesOrHandler = new ConnectionSpecBuilder();
        }
        ConnectionSpecBuilder tintInfo = (ConnectionSpecBuilder) tintTokenNamesOrHandler;
        tintInfo.tintList = tint;
        tintInfo.hasTintList = true;

        applySupportBackgroundTint();
    }

    /**
     * Writes the same explicit tint object as setBackgroundTint, so the mode pairs with any list
     * set there.
     */
    public void setBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (tintTokenNamesOrHandler == null) {
            tintTokenNamesOrHandler = new ConnectionSpecBuilder();
        }
        ConnectionSpecBuilder tintInfo = (ConnectionSpecBuilder) tintTokenNamesOrHandler;
        tintInfo.tintMode = tintMode;
        tintInfo.hasTintMode = true;

        applySupportBackgroundTint();
    }

}
