/*
 * One click listener serves four actions, chosen by the mode field. Mode 0 sends a chat message.
 * Mode 1 checks a multi-step form and then advances or submits it. Mode 2 confirms rejecting a
 * join request. Any other mode saves backend settings and rebuilds the activity's service objects.
 * Each constructor stores its arguments in nine shared Object slots, and onClick casts them back
 * to the types its branch expects, so a slot's meaning depends on the mode.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import util.StringFormatter;
import chat.ChatKey;
import app.remote.BackendClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch of onClick: 0, 1 and 2 each have their own branch, and every other value
     * runs the settings save.
     */
    public final int mode;
    public final MainActivity activity;
    /**
     * Untyped slots whose contents change with mode; a value of the wrong type for the mode fails
     * with ClassCastException only when clicked.
     */
    public final Object target; public final Object view; public final Object holder; public final Object button; public final Object keys; public final Object labels; public final Object values; public final Object options; public final Object label;

    /**
     * Mode 0 constructor. The arguments are read back under other names: messages as sendList,
     * sendList as langCodes, texts as fromLang and mks as tx. Only index 0 of each array is ever
     * read.
     */
    public ActionClickListener(MainActivity mainActivity, Conversation2 conversation, EditText input, LinearLayout wrap, ImageButton send, String[] messages, String[] sendList, String[] texts, TextView label, String[] mks) {
        this.mode = 0;
        this.activity = mainActivity;
        this.target = conversation;
        this.view = input;
        this.holder = wrap;
        this.button = send;
        this.keys = messages;
        this.labels = sendList;
        this.values = texts;
        this.label = label;
        this.options = mks;
    }

    /**
     * General constructor that stores mode as given. Its parameter types fit both the form-step
     * and the settings branches. label fills the view slot and secondLabel fills the label slot.
     */
    public ActionClickListener(MainActivity mainActivity, Object target, TextView label, Object holder, Object button, Object keys, Object labels, KeyEvent.Callback values, Object options, Object secondLabel, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.target = target;
        this.view = label;
        this.holder = holder;
        this.button = button;
        this.keys = keys;
        this.labels = labels;
        this.values = values;
        this.options = options;
        this.label = secondLabel;
    }

    /**
     * Mode 2 constructor. kind and nick only build the dialog text; the other arguments go on to
     * the rejection listener.
     */
    public ActionClickListener(MainActivity mainActivity, String kind, String nick, NameRecord username, ArrayList user, LinearLayout whoView, TextView infoField, ImageButton b1, ImageButton b2, ImageButton b3) {
        this.mode = 2;
        this.activity = mainActivity;
        this.target = kind;
        this.view = nick;
        this.keys = username;
        this.labels = user;
        this.holder = whoView;
        this.label = infoField;
        this.button = b1;
        this.values = b2;
        this.options = b3;
    }

    /**
     * Every branch ends in return, so nothing runs after the switch.
     */
    @Override
    public final void onClick(View squareView) {
        switch (mode) {
            case 0:
                {
                    MainActivity host = this.activity;
                    Conversation2 owner = (Conversation2) this.target;
                    EditText composer = (EditText) this.view;
                    LinearLayout wrap = (LinearLayout) this.holder;
                    ImageButton send = (ImageButton) this.button;
                    String[] sendList = (String[]) this.keys;
                    String[] langCodes = (String[]) this.labels;
                    String[] fromLang = (String[]) this.values;
                    TextView phoneticView = (TextView) this.label;
                    String[] tx = (String[]) this.options;
                    HashSet pending = host.pendingAcks;
                    String channelKey = host.computeConversationKey();
                    // The in-flight key joins the conversation key and the chat id, so repeat taps
                    // on the same chat are ignored while this key is in pendingAcks.
                    String sendId = channelKey + ":" + owner.id;
                    // Stops when there is no conversation key, when this composer is no longer the
                    // activity's input field, or when a send for this chat is already in flight.
                    if (channelKey.isEmpty() || host.inputField != composer || pending.contains(sendId)) {
                        return;
                    }
                    // The payload id carries the extracted plain text. An empty message returns
                    // before any state changes.
                    Payload otp = ChatUtils.extractTextAndSpans(composer.getText());
                    String clean = otp.id;
                    if (clean.isEmpty()) {
                        return;
                    }
                    host.prepareForSend();
                    // The session, reply target and quote are captured now, before the async work,
                    // so later changes in the activity don't reach this send. A deleted or hidden
                    // reply target gives an empty quote.
                    String sessionAtSubmit = host.searchQuery2;
                    ChatMessage threadSnapshot = host.replyTarget;
                    String currentQuote = (threadSnapshot == null || threadSnapshot.deleted || threadSnapshot.hidden) ? "" : threadSnapshot.sender + ": " + MainActivity.shortenText(threadSnapshot.body);
                    wrap.setVisibility(View.GONE);
                    boolean draftLoaded = host.draftLoaded;
                    boolean busy = host.busy;
                    // Marks the send as in flight and disables the button before translating. The
                    // exception path below undoes both.
                    pending.add(sendId);
                    send.setEnabled(false);
                    String lang1 = host.getTargetLanguage(host.currentChat);
                    // A stored translation is reused only when the text equals sendList[0] and the
                    // target language equals langCodes[0]. For example, text "hi" matching both
                    // sends fromLang[0] with tx[0]; any other text leaves fixedTx empty, so the
                    // translator is called.
                    String fixedTx = (clean.equals(sendList[0]) && lang1.equals(langCodes[0])) ? fromLang[0] : "";
                    phoneticView.setVisibility(View.GONE);
                    // One-element array, so the finishing consumer gets a mutable flag.
                    boolean[] complete = { false };
                    // cancel holds the send id and the captured state. It is handed to finish, not
                    // called here.
                    DraftSaveCallback cancel = new DraftSaveCallback(host, sendId, channelKey, owner, sessionAtSubmit, threadSnapshot, send);
                    UiThreadBiConsumer finish = new UiThreadBiConsumer(host, complete, owner, clean, lang1, draftLoaded, busy, otp, channelKey, sessionAtSubmit, currentQuote, cancel);
                    // There are three routes to finish. Text already in the target language goes
                    // with empty translations. A reused translation goes directly. Otherwise the
                    // translation manager is called asynchronously with recent context, and the
                    // dispatcher forwards its result to finish.
                    if (TranslationEngine.matchesLanguage(clean, "Auto", lang1)) {
                        finish.accept("", "");
                    } else if (!fixedTx.isEmpty()) {
                        finish.accept(fixedTx, tx[0]);
                    } else {
                        try {
                            host.translationManager.translateText(clean, "Auto", lang1, MainActivity.buildRecentContext(owner, null), false, new CallbackDispatcher(finish, 8));
                        } catch (RuntimeException failure) {
                            pending.remove(sendId);
                            send.setEnabled(true);
                            StringFormatter.showMessage(host, "Message could not be queued. Your draft is still here.", host, 1);
                        }
                    }
                    return;
                }
            case 1:
                {
                    MainActivity host = this.activity;
                    ChatKey callback = (ChatKey) this.target;
                    Button submitButton = (Button) this.view;
                    ItemRange indexRef = (ItemRange) this.holder;
                    ArrayList<ViewBindingHolder> eJsonFieldKeys = (ArrayList<ViewBindingHolder>) this.button;
                    QuizStepUpdater RefreshAction = (QuizStepUpdater) this.keys;
                    String title = (String) this.labels;
                    AlertDialog dialog = (AlertDialog) this.values;
                    String submissionKey = (String) this.options;
                    MainActivityTask Task = (MainActivityTask) this.label;
                    // Does nothing unless the callback reports complete and the submit button is
                    // enabled.
                    if (MainActivity.isComplete(callback) && submitButton.isEnabled()) {
                        // In single mode every field is checked from 0; in step mode only the
                        // field at last is checked. For example, last = 2 checks the range [2, 3).
                        int start = indexRef.isSingle() ? 0 : indexRef.last;
                        int end = indexRef.isSingle() ? eJsonFieldKeys.size() : indexRef.last + 1;
                        for (int i = start; i < end; i++) {
                            ViewBindingHolder field = eJsonFieldKeys.get(i);
                            try {
                                // Each field is checked alone. An exception from
                                // collectFormAnswers marks that field as failed; on success its
                                // error text is hidden.
                                host.collectFormAnswers(new ArrayList<>(Collections.singletonList(field)));
                                field.titleText.setVisibility(View.GONE);
                            } catch (Exception failure) {
                                // A failing index outside [0, first) throws instead of showing an
                                // inline error.
                                if (i < 0 || i >= indexRef.first) {
                                    throw new IllegalArgumentException("Invalid question.");
                                }
                                // Moves the step to the failing field, refreshes, then shows,
                                // focuses and announces the error, and stops without submitting.
                                indexRef.last = i;
                                RefreshAction.run();
                                field.titleText.setText(failure.getMessage());
                                field.titleText.setVisibility(View.VISIBLE);
                                if (field.editText != null) {
                                    field.editText.requestFocus();
                                }
                                field.titleText.announceForAccessibility(failure.getMessage());
                                return;
                            }
                        }
                        // All checked fields passed, so single mode submits the whole form.
                        if (indexRef.isSingle()) {
                            host.submitForm(title, eJsonFieldKeys, dialog, submissionKey, callback);
                        } else {
                            // Step mode hides the keyboard and clears focus before it moves on.
                            View focus = dialog.getCurrentFocus();
                            if (focus != null) {
                                InputMethodManager imm = (InputMethodManager) host.getSystemService("input_method");
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                                }
                                focus.clearFocus();
                            }
                            // Advances one step but never past first. For example, first 3 and
                            // last 2 gives 3, and last 3 stays at 3. Task runs only if isSingle
                            // now reports true.
                            indexRef.last = Math.min(indexRef.first, indexRef.last + 1);
                            if (indexRef.isSingle()) {
                                Task.run();
                            }
                            RefreshAction.run();
                        }
                    }
                    return;
                }
            case 2:
                {
                    MainActivity host = this.activity;
                    String kind = (String) this.target;
                    String nick = (String) this.view;
                    NameRecord username = (NameRecord) this.keys;
                    ArrayList user = (ArrayList) this.labels;
                    LinearLayout whoView = (LinearLayout) this.holder;
                    TextView infoField = (TextView) this.label;
                    ImageButton b1 = (ImageButton) this.button;
                    ImageButton b2 = (ImageButton) this.values;
                    ImageButton b3 = (ImageButton) this.options;
                    // This only asks for confirmation. ReviewJoinClickListener does the rejection
                    // when the positive button is pressed, and Cancel just closes the dialog.
                    new AlertDialog.Builder(host).setTitle(host.localize("Reject join request?")).setMessage(kind + "\n" + nick).setNegativeButton(host.localize("Cancel"), null).setPositiveButton(host.localize("Reject"), new ReviewJoinClickListener(host, username, user, whoView, infoField, b1, b2, b3)).show();
                    return;
                }
            default:
                {
                    MainActivity host = this.activity;
                    Spinner providerSpinner = (Spinner) this.target;
                    EditText appId = (EditText) this.view;
                    EditText contentMetaEditText = (EditText) this.holder;
                    EditText clientKeyInput = (EditText) this.button;
                    EditText relayInput = (EditText) this.keys;
                    EditText tokenInput = (EditText) this.labels;
                    EditText supabaseInput = (EditText) this.values;
                    EditText keyInput = (EditText) this.options;
                    EditText editText = (EditText) this.label;
                    // Spinner position 1 picks one provider string and any other position picks
                    // the other. changed compares that choice with the stored provider before
                    // anything is written.
                    String selected = providerSpinner.getSelectedItemPosition() == 1 ? "supabase" : "back4app";
                    boolean changed = !selected.equals(host.session.getBackendProvider());
                    String applicationId = appId.getText().toString();
                    String serverUrl = contentMetaEditText.getText().toString();
                    String clientKey = clientKeyInput.getText().toString();
                    String relayUrl = relayInput.getText().toString();
                    String relayToken = tokenInput.getText().toString();
                    ((SharedPreferences) host.session.preferences).edit()
                            .putString("application_id", applicationId == null ? "" : applicationId.trim())
                            .putString("server_url", BackendClient.normalizeUrl(serverUrl))
                            .putString("client_key", clientKey == null ? "" : clientKey.trim())
                            .putString("relay_url", BackendClient.normalizeUrl(relayUrl))
                            .putString("relay_token", relayToken == null ? "" : relayToken.trim())
                            .apply();
                    // Provider settings go through a second editor. apply updates the in-memory
                    // values at once, so the rebuild below already sees the new settings.
                    String supabaseUrl = supabaseInput.getText().toString();
                    String anonKey = keyInput.getText().toString();
                    ((SharedPreferences) host.session.preferences).edit()
                            .putString("backend_provider", BackendClient.normalizeProvider(selected))
                            .putString("supabase_url", BackendClient.normalizeUrl(supabaseUrl))
                            .putString("supabase_anon_key", anonKey == null ? "" : anonKey.trim())
                            .apply();
                    // The encryption key goes to the secure store, not plain preferences, and is
                    // trimmed.
                    String encryptionKey = editText.getText().toString();
                    ((SecureStore) host.session.secureStore).putSecurePreference("message_encryption_key", encryptionKey != null ? encryptionKey.trim() : "", false);
                    // The old call service and cache store are closed, and the translation
                    // manager's error handler is removed. The service fields are then nulled.
                    if (host.callService != null) {
                        host.callService.close();
                    }
                    if (host.translationManager != null) {
                        host.translationManager.errorHandler = null;
                        host.translationManager.refreshNotice();
                    }
                    if (host.cacheStore != null) {
                        host.cacheStore.close();
                    }
                    host.cacheStore = null;
                    host.translationManager = null;
                    host.chatController = null;
                    host.chatCache = null;
                    host.documentImporter = null;
                    // Rebuild order: a new backend client from the session, a pooled cache store
                    // from both, then the four services taken from its entry. linkServices runs
                    // only after all of them are assigned.
                    host.session2 = new BackendClient(host.session);
                    host.cacheStore = SessionPool.obtain(host, host.session, host.session2);
                    host.translationManager = host.cacheStore.entry.connection;
                    host.chatController = host.cacheStore.entry.cache;
                    host.chatCache = host.cacheStore.entry.clock;
                    host.documentImporter = host.cacheStore.entry.logger;
                    host.linkServices();
                    host.translationManager.refreshNotice();
                    host.translationManager.prepareLanguages();
                    // The call service is recreated around the new translation manager.
                    host.callService = new CallService(host, host.translationManager, host.api);
                    host.translationManager.planCounterpartModels();
                    // A provider change while signed in also stops the alert service, drops chats,
                    // groups, draft name and pending messages, and shows sign-in with a long
                    // toast. Otherwise only a short "saved" toast appears.
                    if (changed && host.activeSession != null && host.activeSession.signedIn) {
                        MessagePollingService.stopAlertService(host);
                        host.chatStore.clear();
                        host.groups.clear();
                        host.draftName = "";
                        host.pendingMessages.clear();
                        host.activeSession = null;
                        Toast.makeText(host, "Data service changed. Sign in again.", 1).show();
                        host.showSignInScreen();
                        host.updateBadges();
                        return;
                    }
                    Toast.makeText(host, "Settings saved.", 0).show();
                    return;
                }
        }
    }
}
