/*
 * Runs one of many deferred jobs, chosen by the numeric kind given at construction, against three
 * untyped slots (host, payload and extra) that each branch of run() casts to the types it expects.
 * Most branches update MainActivity state, views or dialogs from a result another part of the
 * program produced. Cases 2 and 10 do their loading work here and then hand the outcome to the UI
 * thread with runOnUiThread. Cases 21, 23 and 25 do longer work (a model download, a local model
 * import and a corrections prefetch) and report through a listener, a handler post or flags on
 * their manager. Because the slots are plain Objects, a task whose slot types don't match its kind
 * fails with a ClassCastException only when run.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bridge.DialogHelper;
import app.bridge.MultiHandler;
import chat.ChatKey;
import app.remote.BackendClient;
import app.remote.ConfirmedDismisser;
import contacts.ContactActionResult;

/**
 * Runnable that performs one of several deferred UI or background tasks, selected by {@code kind}.
 */
public final class TaggedTask implements Runnable {
    /**
     * Selects the branch in run(): 0 through 26 each have a case, and any other value reaches the
     * default recording callback.
     */
    public final int kind;
    /**
     * The object the branch acts on, such as an activity, manager or view; its actual type depends
     * on kind.
     */
    public final Object host;
    /**
     * First argument for the branch; its type is fixed per kind and cast in run().
     */
    public final Object payload;
    /**
     * Second argument for the branch; its type is fixed per kind and cast in run().
     */
    public final Object extra;
    /**
     * Arguments arrive in the order host, payload, extra, kind, so the caller must match each slot
     * to what the chosen case casts it to.
     */
    public TaggedTask(Object host, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.host = host;
        this.payload = payload;
        this.extra = extra;
    }
    /**
     * Fixes kind at 18 and stores the conversation in extra and the session in payload, the same
     * slots case 18 reads them back from.
     */
    public TaggedTask(ConfirmedDismisser host, Conversation2 conversation, Session session) {
        this.kind = 18;
        this.host = host;
        this.extra = conversation;
        this.payload = session;
    }
    /**
     * This method does no thread switching of its own, apart from the branches that call
     * runOnUiThread or post to a handler.
     */
    @Override public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = ((MainActivity) this.host);
                Session oldSession = ((Session) this.payload);
                ContactActionResult result = ((ContactActionResult) this.extra);
                // The in-flight flag is cleared first, so it resets even when the result below is
                // thrown away.
                activity.refreshingSession = false;
                // The result is applied only if the active session still has the same display name
                // and email as the session the refresh started from. Otherwise, for example after
                // a sign-out or an account switch, it is dropped.
                if((activity.activeSession != null) && (activity.activeSession.displayName.equals(oldSession.displayName)) && (activity.activeSession.email.equals(oldSession.email))) {
                    Session newSession = (Session) result.value;
                    if((result.success) && (newSession != null)) {
                        // The flag is true when any of access level, organization id, organization
                        // name, roles or settings differs. For example, an access level going from
                        // 1 to 2 sets it, while a change in display name alone does not.
                        boolean changed = (activity.activeSession == null) || ((activity.activeSession.accessLevel != newSession.accessLevel) ||
                                (!activity.activeSession.organizationId.equals(newSession.organizationId)) ||
                                (!activity.activeSession.organizationName.equals(newSession.organizationName)) ||
                                (!activity.activeSession.roles.equals(newSession.roles)) ||
                                (!activity.activeSession.settings.equals(newSession.settings)));
                        // Any open people-search dialog is closed before the new session is
                        // applied and written to the store.
                        PeopleSearchDialog.dismissCurrent();
                        activity.applySession(newSession);
                        activity.store.saveSession(activity.activeSession);
                        // Only screens 3 and 5 are rebuilt, and only when a compared field changed
                        // and a screen root exists.
                        if((changed) && (activity.screenRoot != null) && ((activity.currentScreen == 3) || (activity.currentScreen == 5))) {
                            activity.showScreen(activity.currentScreen);
                        }
                        // The readers waiting for the refreshed session (the join-request alert of a cold start) run now.
                        new MainActivityTask4(activity, -1).run();
                    }
                    else if(BackendClient.isAuthError((String) result.message)) {
                        // A failure that the backend client treats as an auth error ends the
                        // session; any other failure leaves the current session in place.
                        activity.onSessionExpired();
                    }
                    return;
                }
                return;
            }
            case 1: {
                FormEvidenceAttacher attacher = ((FormEvidenceAttacher) this.host);
                ArrayList pending = ((ArrayList) this.payload);
                LinkedHashMap attachments = ((LinkedHashMap) this.extra);
                boolean previewsPaused = MainActivity.previewsPaused;
                // All three collections are emptied together, so none of them keeps an entry the
                // others have dropped.
                attacher.clearAll();
                pending.clear();
                attachments.clear();
                return;
            }
            case 2: {
                MainActivity activity = ((MainActivity) this.host);
                Uri imageUri = ((Uri) this.payload);
                ImageView preview = ((ImageView) this.extra);
                boolean previewsPaused = MainActivity.previewsPaused;
                // A null bitmap means the image could not be loaded, so a MainActivityDeferredTask
                // of kind 2 runs on the UI thread and no preview is built.
                Bitmap bitmap = activity.loadScaledBitmap(imageUri);
                if(bitmap == null) {
                    activity.runOnUiThread(new MainActivityDeferredTask(activity, 2));
                    return;
                }
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // The image is re-encoded as JPEG at quality 87, and the UI-thread updater
                // receives both the bitmap and the encoded bytes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 87, output);
                byte[] jpeg = output.toByteArray();
                activity.runOnUiThread(new ContactListUpdater(activity, preview, bitmap, jpeg, 24));
                return;
            }
            case 3: {
                MainActivity activity = ((MainActivity) this.host);
                Button button = ((Button) this.payload);
                ListResult result = ((ListResult) this.extra);
                boolean previewsPaused = MainActivity.previewsPaused;
                // The sync button is enabled again whatever the outcome.
                button.setEnabled(true);
                boolean ok = result.ok;
                String error = result.message;
                if(ok) {
                    // On success, the fetched users are stored, a short toast confirms it and
                    // screen 5 is shown.
                    activity.store.saveUsers(result.items);
                    Toast.makeText(activity, "Users synced.", 0).show();
                    activity.showScreen(5);
                    return;
                }
                // When handleAuthError returns true it has handled the error, so no toast is
                // shown; otherwise the message is toasted for the long duration.
                if(activity.handleAuthError(error)) {
                    return;
                }
                Toast.makeText(activity, error, 1).show();
                return;
            }
            case 4: {
                MainActivity activity = ((MainActivity) this.host);
                Button button = ((Button) this.payload);
                androidx.fragment.app.a_2 result = ((androidx.fragment.app.a_2) this.extra);
                boolean previewsPaused = MainActivity.previewsPaused;
                activity.getClass();
                // The button is enabled again before the toast, which shows the fixed success text
                // when c is set and the text of e otherwise.
                button.setEnabled(true);
                Toast.makeText(activity, result.c ? "Device identity published." : (String) result.e, 1).show();
                return;
            }
            case 5: {
                MainActivity activity = ((MainActivity) this.host);
                Conversation2 conversation = ((Conversation2) this.payload);
                ChatTheme theme = ((ChatTheme) this.extra);
                boolean previewsPaused = MainActivity.previewsPaused;
                activity.getClass();
                // The chosen theme id is saved under the conversation id, and then the
                // conversation is refreshed.
                ChatThemes.saveTheme(activity, conversation.id, theme.id);
                activity.refreshConversation(conversation);
                return;
            }
            case 6: {
                MainActivity activity = ((MainActivity) this.host);
                LinearLayout first = ((LinearLayout) this.payload);
                LinearLayout second = ((LinearLayout) this.extra);
                boolean previewsPaused = MainActivity.previewsPaused;
                activity.layoutPanels(first, second);
                return;
            }
            case 7: {
                MainActivity activity = ((MainActivity) this.host);
                ListResult result = ((ListResult) this.payload);
                Conversation2 conversation = ((Conversation2) this.extra);
                boolean previewsPaused = MainActivity.previewsPaused;
                if(!result.ok) {
                    String error = result.message;
                    // A failure with no message falls back to a fixed text.
                    if(error == null) {
                        error = "Could not load group details.";
                    }
                    Toast.makeText(activity, error, 1).show();
                    return;
                }
                // On success, the conversation cache is written and then the group details open
                // with the loaded items.
                activity.store.updateConversationCache(activity.conversations);
                activity.showGroupDetails(conversation, result.items);
                return;
            }
            case 8: {
                MainActivity activity = ((MainActivity) this.host);
                Conversation2 conversation = ((Conversation2) this.payload);
                Contact contact = ((Contact) this.extra);
                boolean previewsPaused = MainActivity.previewsPaused;
                activity.onContactSelected(conversation, contact);
                return;
            }
            case 9: {
                MainActivity activity = ((MainActivity) this.host);
                Conversation2 conversation = ((Conversation2) this.payload);
                String text = ((String) this.extra);
                boolean previewsPaused = MainActivity.previewsPaused;
                activity.sendText(conversation, text, false);
                return;
            }
            case 10: {
                MainActivity activity = ((MainActivity) this.host);
                Contact contact = ((Contact) this.payload);
                ImageButton button = ((ImageButton) this.extra);
                // The password reset for the contact's email is requested here. The returned
                // status, the button and the contact then go to the UI thread as a
                // BackgroundTaskRunner of kind 23.
                androidx.fragment.app.a_2 status = activity.session2.requestPasswordReset(contact.email);
                activity.runOnUiThread(new BackgroundTaskRunner(activity, button, status, contact, 23));
                return;
            }
            case 11: {
                MainActivity activity = ((MainActivity) this.host);
                ChatKey key = ((ChatKey) this.payload);
                Runnable onCancel = ((Runnable) this.extra);
                boolean previewsPaused = MainActivity.previewsPaused;
                activity.getClass();
                ((FormSubmissionSession) key.formSession).invalidate();
                onCancel.run();
                if(activity.pendingKey == key) {
                    activity.clearSensitiveData();
                }
                return;
            }
            case 12: {
                MainActivity activity = ((MainActivity) this.host);
                UploadResult upload = ((UploadResult) this.payload);
                Conversation2 conversation = ((Conversation2) this.extra);
                boolean previewsPaused = MainActivity.previewsPaused;
                activity.getClass();
                // The upload's enabled flag picks the toast text. The conversation is re-rendered
                // only if it is the open one, compared by reference.
                String msg = upload.enabled ? "Voice note is sending. It expires online in 7 days." : "Voice note saved on this phone but was not sent.";
                Toast.makeText(activity, msg, 1).show();
                if(activity.openConversation == conversation) {
                    activity.renderConversation(conversation, false);
                }
                return;
            }
            case 13: {
                EditText input = ((EditText) this.host);
                CompoundButton toggle = ((CheckBox) this.payload);
                TextView preview = ((TextView) this.extra);
                boolean previewsPaused = MainActivity.previewsPaused;
                // The input is converted to HTML with the checkbox state as the second argument.
                // Empty output shows placeholder text instead of a blank preview.
                String formattedText = TextFormatter.toHtml(input.getText().toString(), toggle.isChecked());
                CharSequence shown = formattedText.isEmpty() ? "Your formatted notice appears here." : Html.fromHtml(formattedText, 0);
                preview.setText(shown);
                return;
            }
            case 14: {
                ImageView image = ((ImageView) this.host);
                Drawable drawable = ((Drawable) this.payload);
                ImageView placeholder = ((ImageView) this.extra);
                boolean previewsPaused = MainActivity.previewsPaused;
                // The drawable is shown and the placeholder set to GONE (8), and an Animatable
                // drawable is started so that it plays.
                image.setImageDrawable(drawable);
                placeholder.setVisibility(8);
                if((drawable instanceof Animatable)) {
                    ((Animatable) drawable).start();
                }
                return;
            }
            case 15: {
                MainActivity activity = ((MainActivity) this.host);
                Session session = ((Session) this.payload);
                InboxResult result = ((InboxResult) this.extra);
                // The loading flag is cleared first. A new cursor is kept only if this session is
                // still the active one (same reference) and the cursor is non-empty, and the inbox
                // is refreshed in every case.
                activity.inboxLoading = false;
                if((session == activity.activeSession) && (!(((String) result.cursor).isEmpty()))) {
                    activity.inboxCursor = (String) result.cursor;
                }
                activity.refreshInbox();
                return;
            }
            case 16: {
                MainActivity activity = ((MainActivity) this.host);
                ChatMessage message = ((ChatMessage) this.payload);
                MessageActionTask task = ((MessageActionTask) this.extra);
                boolean previewsPaused = MainActivity.previewsPaused;
                // Requests a deleteForMe action with an empty extra value, passing the same task
                // object for both callback parameters.
                activity.performMessageAction(message, "deleteForMe", "", task, task, new DialogResult(1));
                return;
            }
            case 17: {
                Activity activity = ((MainActivity) this.host);
                AtomicBoolean cancelled = ((AtomicBoolean) this.payload);
                Dialog dialog = ((AlertDialog) this.extra);
                boolean previewsPaused = MainActivity.previewsPaused;
                activity.getClass();
                // The dialog is shown only if the task was not cancelled and the activity is
                // neither finishing nor destroyed, because a dialog cannot be shown on a window
                // that is going away.
                if(cancelled.get()) {
                    return;
                }
                if(activity.isFinishing()) {
                    return;
                }
                if(activity.isDestroyed()) {
                    return;
                }
                dialog.show();
                return;
            }
            case 18: {
                ConfirmedDismisser dismisser = ((ConfirmedDismisser) this.host);
                Conversation2 conversation = ((Conversation2) this.extra);
                Session session = ((Session) this.payload);
                MainActivity activity = ((MainActivity) dismisser.activity);
                // The org group is loaded only when a conversation was given; otherwise null goes
                // to the prepare listener.
                CompanyEditHandler orgGroup = conversation == null ? null : ChatUtils.loadOrgGroup(activity, conversation.id);
                String sessionName;
                // The author name is empty when there is no session, and otherwise the display
                // name, falling back to the email when the name is null or empty.
                if(session == null) {
                    sessionName = "";
                } else {
                    sessionName = session.displayName;
                    if(sessionName == null || sessionName.isEmpty()) {
                        sessionName = session.email;
                    }
                }
                StringTranslateFunction translator = new StringTranslateFunction(activity);
                CallbackDispatcher onDraftUsed = new CallbackDispatcher(dismisser, 9);
                // Returns before any view is built if the activity is already finishing.
                if(activity.isFinishing()) {
                    return;
                }

                // The content is a vertical column inside a scroll view, padded 18dp on the sides
                // and bottom and 8dp on top, and filling the scroll view's width.
                ScrollView scroll = new ScrollView(activity);
                LinearLayout content = new LinearLayout(activity);
                content.setOrientation(1);
                int padding = UiStyles.dp(activity, 18);
                content.setPadding(padding, UiStyles.dp(activity, 8), padding, padding);
                scroll.addView(content, new LinearLayout.LayoutParams(-1, -2));

                TextView badge = UiStyles.createLabel(activity, activity.localize("Experimental"), 12, UiStyles.warningColor, 1);
                badge.setPadding(0, 0, 0, UiStyles.dp(activity, 6));
                content.addView(badge);

                TextView title = UiStyles.createLabel(activity, activity.localize("Create with Jatayu AI (Experimental)"), 18, UiStyles.textColor, 1);
                content.addView(title);

                TextView description = UiStyles.createLabel(activity, activity.localize("Describe the form in a sentence. Jatayu AI prepares a draft you can review and edit. Nothing is saved until you confirm."), 14, UiStyles.mutedTextColor, 0);
                description.setPadding(0, UiStyles.dp(activity, 6), 0, UiStyles.dp(activity, 10));
                content.addView(description);

                EditText prompt = new EditText(activity);
                prompt.setHint(activity.localize("For example: make a leave approval form"));
                prompt.setInputType(147457);
                prompt.setMinLines(2);
                prompt.setMinHeight(UiStyles.dp(activity, 64));
                content.addView(prompt);

                // The draft area starts hidden (GONE) and is handed to both the click listener and
                // the show listener.
                LinearLayout draftContainer = new LinearLayout(activity);
                draftContainer.setOrientation(1);
                draftContainer.setVisibility(8);
                draftContainer.setPadding(0, UiStyles.dp(activity, 12), 0, 0);
                content.addView(draftContainer);

                // Filled in once a draft has been prepared
                final SecureStore[] draftStore = new SecureStore[]{null};
                // These one-element arrays are mutable holders shared by the prepare-click
                // listener and the dialog's show listener, so a value one of them writes is seen
                // by the other.
                final EditText[] draftFields = new EditText[]{null};

                View prepareButton = UiStyles.createTextButton(activity, activity.localize("Prepare draft"), UiStyles.accentColor, UiStyles.backgroundColor, 0);
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, -2);
                buttonParams.topMargin = UiStyles.dp(activity, 12);
                content.addView(prepareButton, buttonParams);
                // The click listener gets the prompt, the org group, the author name, both shared
                // holders, the translator and the draft area.
                prepareButton.setOnClickListener(new ActionClickListener7(prompt, orgGroup, sessionName, draftStore, activity, translator, draftContainer, draftFields, 0));

                // The Cancel button has a null listener, so pressing it only closes the dialog.
                AlertDialog.Builder builder = DialogHelper.withContent(activity, "Create with Jatayu AI (Experimental)", new AlertDialog.Builder(activity), scroll).setNegativeButton(activity.localize("Cancel"), null);
                AlertDialog dialog = DialogHelper.createWithAction(activity, "Review and use draft", builder, null);

                // The show listener must be set before show() is called so that it runs. It
                // receives the same holders and draft area, along with onDraftUsed, which is a
                // CallbackDispatcher of kind 9 on the dismisser.
                dialog.setOnShowListener(new DialogShowListener4(dialog, draftStore, activity, translator, draftFields, draftContainer, onDraftUsed));
                dialog.show();
                return;
            }
            case 19: {
                SecureStore store = ((SecureStore) this.host);
                Conversation2 target = ((Conversation2) this.payload);
                ChatMessage incoming = ((ChatMessage) this.extra);
                MainActivity activity = ((MainActivity) store.owner);
                String id = target.id;
                boolean previewsPaused = MainActivity.previewsPaused;
                // Messages this user sent are ignored.
                if(incoming.mine) {
                    return;
                }
                Conversation2 conversation = null;
                // The conversation is looked up by id in the activity's own list, so the message
                // is added to the live instance and not necessarily to target.
                for(Conversation2 candidate : (ArrayList<Conversation2>) activity.conversations) {
                    if(candidate.id.equals(id)) {
                        conversation = candidate;
                        break;
                    }
                }
                if(conversation == null) {
                    return;
                }
                ArrayList conversationMessages = conversation.messages;
                // Null ids become empty strings, and an empty id never counts as a match. An
                // incoming message with id "" and client id "c1" is a duplicate of an existing
                // message whose client id is "c1", but a message with neither id is always added.
                String messageId = incoming.id == null ? "" : incoming.id;
                String clientId = incoming.clientMessageId == null ? "" : incoming.clientMessageId;
                // Skip messages that are already in the conversation
                Iterator iterator = conversationMessages.iterator();
                while(iterator.hasNext()) {
                    ChatMessage existing = (ChatMessage) iterator.next();
                    String existingId = existing.id == null ? "" : existing.id;
                    String existingClientId = existing.clientMessageId == null ? "" : existing.clientMessageId;
                    if(((!messageId.isEmpty()) && (messageId.equals(existingId))) || ((!clientId.isEmpty()) && (clientId.equals(existingClientId)))) {
                        return;
                    }
                }
                // The message is appended, the conversation preview is updated from it, and
                // onMessageAdded is called.
                conversationMessages.add(incoming);
                conversation.preview = MainActivity.getMessagePreview(incoming);
                activity.onMessageAdded(conversation, incoming);
                // The unread count grows only when the conversation is not open. A muted
                // conversation still counts as unread but gets no notification.
                if(activity.openConversation != conversation) {
                    conversation.unreadCount = conversation.unreadCount + 1;
                    if(!conversation.muted) {
                        activity.showMessageNotification(conversation.title, conversation.preview, ChatUtils.displayNameOf(incoming), conversation.id, incoming.urgent);
                    }
                }
                // The cache is saved before an open conversation is re-rendered.
                activity.store.updateConversationCache(activity.conversations);
                if(activity.openConversation == conversation) {
                    activity.renderConversation(conversation, false);
                }
                return;
            }
            case 20: {
                VoiceRuntimeClient client = ((VoiceRuntimeClient) this.host);
                NeuralSpeakRequest request = ((NeuralSpeakRequest) this.payload);
                String error = ((String) this.extra);
                // A failure for any request other than the one the client is waiting on is
                // ignored.
                if(client.pendingRequest != request) {
                    return;
                }
                int requestId = request.id;
                Messenger messenger = client.service;
                if(messenger != null) {
                    // A message with what 2 and the request id in arg1 goes to the service. A
                    // RemoteException is ignored because the client unbinds right after.
                    Message msg = Message.obtain(null, 2);
                    msg.arg1 = requestId;
                    try {
                        messenger.send(msg);
                    } catch(RemoteException ignored) {
                    }
                }
                // The binding is undone and the service and bound fields reset before failRequest
                // is called.
                client.unbindService();
                client.service = null;
                client.bound = false;
                client.failRequest(error);
                return;
            }

            case 22: {
                OnboardingActivity activity = ((OnboardingActivity) this.host);
                View[] tabHolder = (View[]) this.payload;
                HorizontalScrollView tabsScrollContainer = ((HorizontalScrollView) this.extra);
                int stepCount = OnboardingActivity.stepCount;
                activity.getClass();
                // Scroll the selected tab fully into view
                if((tabHolder[0] != null)) {
                    // For example, with scrollX 100 and width 300, a tab spanning 50 to 120
                    // scrolls to max(0, 50 - dp(12)), and a tab spanning 380 to 460 scrolls to 460
                    // - 300 + dp(12). A tab that is already fully visible causes no scroll.
                    int scrollX = tabsScrollContainer.getScrollX();
                    int width = tabsScrollContainer.getWidth();
                    int left = tabHolder[0].getLeft();
                    int right = tabHolder[0].getRight();
                    if(left < scrollX) {
                        tabsScrollContainer.scrollTo(Math.max(0, left - activity.dp(12)), 0);
                        return;
                    }
                    if(right > scrollX + width) {
                        tabsScrollContainer.scrollTo(Math.max(0, right - width + activity.dp(12)), 0);
                        return;
                    }
                    return;
                }
                return;
            }

            case 21: {
                ModelManager modelManager = (ModelManager) this.host;
                ModelSpec spec = (ModelSpec) this.payload;
                MultiHandler listener = (MultiHandler) this.extra;
                // These two values are what the listener finally receives. They start as the
                // success outcome and are changed when a step throws.
                boolean verified = false;
                String message = "Model ready on this phone.";
                try {
                    // This call throws when the network may not be used, and its message then
                    // decides in the catch whether the backup source is tried.
                    modelManager.checkNetworkAllowed();
                    // The remaining download is at least 1 byte; for example, a 1,000 MB model
                    // with 400 MB already downloaded leaves 600 MB.
                    long expectedBytes = Math.max(1L, spec.totalBytes - modelManager.downloadedBytes(spec));
                    // Keep 200 MB of headroom on top of the remaining download
                    long requiredFreeBytes = expectedBytes > 0L && expectedBytes <= Long.MAX_VALUE - (200 * 1024 * 1024)
                            ? expectedBytes + (200 * 1024 * 1024) : Long.MAX_VALUE;
                    // The bound check keeps the sum from overflowing. With 600 MB remaining, 800
                    // MB must be free, and the message would say 0.8 GB.
                    if (modelManager.availableBytes() < requiredFreeBytes) {
                        throw new IllegalStateException("Free at least " + String.format(Locale.US, "%.1f GB", requiredFreeBytes / 1_073_741_824.0d) + " before installing this model.");
                    }
                    // The staging folder is named after the model id with .download appended;
                    // files already verified in it are reused on a later attempt.
                    File staging = new File(modelManager.modelsDir, spec.id.concat(".download"));
                    if (!staging.exists() && !staging.mkdirs()) {
                        throw new IllegalStateException("The model folder could not be created.");
                    }
                    long completedBytes = 0L;
                    modelManager.reportModelState(listener, spec, 0, "Preparing download");
                    // Each file already verified in staging is counted and skipped, so offset
                    // equals the bytes finished before the current file, and progress continues
                    // from there.
                    for (Object entry : spec.files) {
                        CallRequest asset = (CallRequest) entry;
                        File target = new File(staging, asset.fileName);
                        if (ModelManager.isVerified(target, asset)) {
                            completedBytes += asset.sizeBytes;
                            continue;
                        }
                        long offset = completedBytes;
                        modelManager.downloadFromMirrors(spec, asset, target, new RetryEventsJob(0, offset, modelManager, listener, spec));
                        completedBytes += asset.sizeBytes;
                    }
                    // Activation writes the marker into staging, deletes the old model folder,
                    // makes sure the parent exists and renames staging into place. If the rename
                    // fails, staging keeps its files.
                    ModelManager.writeInstalledMarker(staging, spec);
                    File destination = modelManager.modelDir(spec);
                    modelManager.deleteRecursively(destination);
                    File parent = destination.getParentFile();
                    if (parent != null && !parent.exists() && !parent.mkdirs()) {
                        throw new IllegalStateException("The model folder could not be prepared.");
                    }
                    if (!staging.renameTo(destination)) {
                        throw new IllegalStateException("The verified model could not be activated.");
                    }
                    verified = true;
                } catch (Exception error) {
                    // The error text is lower-cased in the US locale so the phrase checks below do
                    // not depend on the device language. A pause flag or a message about pausing,
                    // free space, folders, Wi-Fi or mobile data prevents the backup attempt.
                    message = ModelManager.errorMessage(error);
                    String lowerMessage = message == null ? "" : message.toLowerCase(Locale.US);
                    // Fall back to the backup source unless the failure is one the user must resolve
                    if (!modelManager.paused.get()
                            && !lowerMessage.startsWith("download paused")
                            && !lowerMessage.contains("free at least")
                            && !lowerMessage.contains("folder could not")
                            && !lowerMessage.contains("waiting for wi-fi")
                            && !lowerMessage.contains("mobile data")
                            && modelManager.downloadFromBackup(spec, listener).enabled) {
                        verified = true;
                        message = "Model ready from a secure backup source.";
                    }
                } finally {
                    // Every path, success included, clears the connection, the active model id and
                    // the downloading flag before the result is posted.
                    modelManager.connection = null;
                    modelManager.activeModelId = "";
                    modelManager.downloading.set(false);
                }
                // The result is delivered through the main handler as a DeferredAction of kind 8.
                modelManager.mainHandler.post(new DeferredAction(8, listener, spec, message, verified));
                return;
            }
            case 23: {
                this.importLocalModel();
                return;
            }
            case 24: {
                TextResultListener resultListener = ((TextResultListener) this.host);
                String text = ((String) this.payload);
                PrefixedLogger request = ((PrefixedLogger) this.extra);
                String trimmed = text.trim();
                request.getClass();
                // Passes the trimmed text to the listener with a fixed source label and false.
                resultListener.onTextReady(trimmed, "Premium translation on this phone.", false);
                return;
            }
            case 25: {
                TranslationEngine engine = ((TranslationEngine) this.host);
                Session session = ((Session) this.payload);
                String correctionsKey = ((String) this.extra);
                BackendClient backend = engine.catalogSource;
                BackendClient settings = (BackendClient) backend.context;
                ResultHandler loaded = null;
                // Corrections are fetched only when the backend is configured and the session is
                // signed in with a non-blank token. Otherwise loaded stays null and becomes an
                // empty failed result below.
                if (backend.isConfigured() && session != null) {
                    String token = session.sessionToken;
                    if (session.signedIn && token != null && !token.trim().isEmpty()) {
                        try {
                            JSONObject response;
                            // The request is either a direct call or a POST to the server URL plus
                            // the functions path, and both send an empty JSON object.
                            if (settings.usesDirectCalls()) {
                                response = backend.callDirect(session, "dw_list_translation_corrections", new JSONObject());
                            } else {
                                response = backend.request("POST", settings.serverUrl().concat("/functions/listTranslationCorrections"),
                                        token, new JSONObject());
                            }
                            // Success requires an object named result that contains an array named
                            // results. Without it, or on any exception, the load counts as failed
                            // with an empty array.
                            JSONArray results = null;
                            JSONObject result = response.optJSONObject("result");
                            if (result != null) {
                                results = result.optJSONArray("results");
                            }
                            if (results == null) {
                                response.optString("error", "Corrections could not be loaded.");
                                loaded = new ResultHandler(new JSONArray(), false);
                            } else {
                                loaded = new ResultHandler(results, true);
                            }
                        } catch (Exception e) {
                            e.getMessage();
                            loaded = new ResultHandler(new JSONArray(), false);
                        }
                    }
                }
                if (loaded == null) {
                    loaded = new ResultHandler(new JSONArray(), false);
                }
                // Only a successful load changes the corrections map and lastModelKey, while
                // prefetchRunning is cleared on every path.
                if (loaded.flag) {
                    // Locking the map keeps the additions, the trimming and the save together
                    // while other code synchronizes on the same map.
                    synchronized (engine.personalCorrections) {
                        for (int index = 0; index < ((JSONArray) loaded.owner).length(); index++) {
                            JSONObject correction = ((JSONArray) loaded.owner).optJSONObject(index);
                            if (correction != null) {
                                String sourceText = correction.optString("sourceText").trim();
                                String translation = correction.optString("translation").trim();
                                String sourceLanguage = correction.optString("sourceLanguage", "Auto");
                                String targetLanguage = correction.optString("targetLanguage", "English");
                                // An entry is kept only if its source text is non-empty and
                                // isConfidentMatch accepts it. Missing languages default to Auto
                                // and English.
                                if (!sourceText.isEmpty() && TranslationEngine.isConfidentMatch(sourceText, translation, targetLanguage)) {
                                    engine.personalCorrections.put(engine.buildLookupKey(sourceText, sourceLanguage, targetLanguage), translation);
                                }
                            }
                        }
                        // Keep at most 500 corrections, dropping the first keys
                        while (engine.personalCorrections.size() > 500) {
                            // "First" follows the HashMap's iteration order; with 503 entries,
                            // three keys are removed.
                            HashMap corrections = engine.personalCorrections;
                            corrections.remove(corrections.keySet().iterator().next());
                        }
                        engine.saveEntries();
                    }
                    // The key is recorded only after a successful load.
                    engine.lastModelKey = correctionsKey;
                }
                engine.prefetchRunning = false;
                return;
            }
            case 26: {
                TextResultListener resultListener = ((TextResultListener) this.host);
                androidx.fragment.app.a_2 hit = ((androidx.fragment.app.a_2) this.payload);
                String headlineSource = ((String) this.extra);
                // Passes the d value of the hit to the listener as text with the given headline
                // source and false.
                resultListener.onTextReady((String) hit.d, headlineSource, false);
                return;
            }

            default: {
                ((ComponentProvider) this.host).onRecordingFinished(((short[]) this.payload), ((String) this.extra));
                return;
            }
        }
    }

    /**
     * Copies a picked model file into a .partial file and resumes from that file's current length,
     * then verifies and activates it. Progress, pauses and errors reach the listener through the
     * manager, and the flags are reset in the finally block.
     */
    private void importLocalModel() {
        ModelSettings manager = (ModelSettings) this.host;
        Uri source = (Uri) this.payload;
        final TranslationProgressUpdater listener = (TranslationProgressUpdater) this.extra;
        long resumeOffset = 0;
        InputStream initialInput = null;
        try {
            long sourceSize = manager.getUriSize(source);
            // A size of 0 or less counts as unknown and is let through. Any known size other than
            // the exact expected byte count is rejected.
            if (sourceSize > 0 && sourceSize != 2757894128L) {
                throw new IllegalArgumentException(
                        "That is not the supported 2.8 GB TranslateGemma file.");
            }
            if (!manager.int4ModelDir.exists() && !manager.int4ModelDir.mkdirs()) {
                throw new IllegalStateException("The premium model folder could not be created.");
            }
            final File partial = new File(manager.int4ModelDir,
                    "translategemma-4b-it-int4-multimodal.litertlm.partial");
            // A partial file longer than the expected file cannot be a prefix of it, so it is
            // deleted; if that deletion fails, the import stops.
            if (partial.isFile()
                    && partial.length() > 2757894128L
                    && !partial.delete()) {
                throw new IllegalStateException("An invalid partial model could not be replaced.");
            }
            resumeOffset = partial.isFile() ? partial.length() : 0;
            // A partial file that already has the full length skips copying and goes straight to
            // verification.
            if (resumeOffset == 2757894128L) {
                manager.verifyAndActivateInt4(listener);
                return;
            }
            // Remaining bytes plus 512 MB of headroom
            long requiredFree = 536870912L
                    + Math.max(0L, 2757894128L - resumeOffset);
            // For example, with 2,000,000,000 bytes already copied, 757,894,128 remain and
            // 1,294,765,040 must be free, which the message shows as 1.2 GB.
            if (manager.getAvailableBytes2() < requiredFree) {
                throw new IllegalStateException(String.format(java.util.Locale.US,
                        "Free at least %.1f GB before adding this model.",
                        requiredFree / (double) 1_073_741_824));
            }

            // The starting progress is capped at 94 and the message says whether the import is
            // resuming.
            manager.notifyProgress(listener,
                    Math.min(94, ModelSettings.percent(resumeOffset, 2757894128L)),
                    resumeOffset > 0 ? "Resuming local model import" : "Preparing local model import");
            initialInput = manager.context.getContentResolver().openInputStream(source);
            if (initialInput == null) {
                throw new IllegalStateException("The selected model file cannot be opened.");
            }
            // The manager holds the open stream while the copy runs, and it is set back to null on
            // every exit path.
            manager.currentStream = initialInput;
            try (BufferedInputStream stream = new BufferedInputStream(initialInput);
                 FileOutputStream output = new FileOutputStream(partial, resumeOffset > 0)) {
                byte[] buffer = new byte[256 * 1024];
                // Skip the part that was already copied in an earlier import
                long remaining = resumeOffset;
                while (remaining > 0) {
                    // skip() can return 0 before the end of the stream, so a bounded read advances
                    // instead. A -1 result there means the source is shorter than the saved
                    // partial file.
                    long skipped = stream.skip(remaining);
                    if (skipped > 0) {
                        remaining -= skipped;
                        continue;
                    }
                    int read = stream.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                    if (read < 0) throw new IllegalStateException("The selected model no longer matches the saved import.");
                    remaining -= read;
                }
                int lastPercent = -1;
                int read;
                while ((read = stream.read(buffer)) != -1) {
                    // Cancellation is checked for each chunk, and while the cancelled flag is set,
                    // any resulting exception is reported as a pause.
                    manager.throwIfCancelled();
                    if (read == 0)
                        continue;
                    resumeOffset += read;
                    // The size check runs before the write, so the partial file never grows past
                    // the expected size.
                    if (resumeOffset > 2757894128L) {
                        throw new SecurityException("The selected model is larger than expected.");
                    }
                    output.write(buffer, 0, read);
                    // Copy progress is scaled into 0–94. If percent gives 50, this yields 47.
                    int percent = Math.min(94,
                            ModelSettings.percent(resumeOffset, 2757894128L) * 94 / 100);
                    if (percent != lastPercent) {
                        manager.notifyProgress(listener, percent,
                                "Copying premium translation model");
                        lastPercent = percent;
                    }
                }
                // The file is synced to storage before the size check and the verification.
                output.getFD().sync();
            }
            // A stream that ends early leaves the partial file in place for a later resume.
            if (resumeOffset != 2757894128L) {
                throw new IllegalStateException("The selected model file is incomplete.");
            }

            manager.currentStream = null;
            manager.verifyAndActivateInt4(listener);
        } catch (Exception error) {
            manager.currentStream = null;
            // While cancelled, a pause message replaces the error text. A null or blank message
            // falls back to a generic one.
            String message = manager.cancelled.get()
                    ? "Import paused. Progress is saved."
                    : error.getMessage();
            if (message == null || message.trim().isEmpty()) {
                message = "The premium model could not be added.";
            }
            manager.notifyResult(listener, false, message.trim());
        } finally {
            // The cancelled and preparing flags are reset on every path, so the next import starts
            // without a cancel pending.
            manager.currentStream = null;
            manager.cancelled.set(false);
            manager.preparing.set(false);
        }
    }

}
