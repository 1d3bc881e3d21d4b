/*
 * Handles clicks for many unrelated dialogs in one listener. actionId picks a branch of onClick,
 * and each branch casts target, payload and data to the types it expects. A caller must therefore
 * pair each actionId with matching objects, or the cast throws ClassCastException. The branches
 * cover company icon actions, company updates, message edits and retranslation, translation mode
 * choice, voice model removal and download, translated voice notes, status deletion, group
 * renaming, chat language, link insertion, mini app sharing, and turning on mobile data use. The
 * static retarget helper resets per-message translation state after a chat's language changes.
 */
package com.dw.communication;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import chat.ChatKey;
import util.StringFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executor;

public final class DialogClickHandler4 implements DialogInterface.OnClickListener {

    /**
     * Cases 0 to 17 each have their own branch. Any other value falls to the default branch, which
     * casts target to OnboardingActivity.
     */
    public final int actionId;
    public final Object target;
    public final Object payload;
    public final Object data;

    /**
     * Stores the activity as target, so this constructor suits the branches whose target is an
     * activity.
     */
    public DialogClickHandler4(Activity activity, Object payload, Object data, int actionId) {
        this.actionId = actionId;
        this.target = activity;
        this.payload = payload;
        this.data = data;
    }

    /**
     * Unlike the first constructor, data comes before payload in the parameter list, so callers of
     * this form must pass them in that order to land in the right fields.
     */
    public DialogClickHandler4(Object target, String data, String payload, int actionId) {
        this.actionId = actionId;
        this.target = target;
        this.data = data;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (actionId) {
            case 0: {
            CompanySettingsActivity activity = (CompanySettingsActivity) target;
            ArrayList<IconAction> actions = (ArrayList<IconAction>) payload;
            String iconUrl = (String) data;
                // which is the tapped row's index, so the actions list must be in the same order
                // as the rows shown in the dialog.
                IconAction action = actions.get(which);
                if (action == IconAction.VIEW) {
                    activity.showIconDialog(iconUrl);
                } else if (action == IconAction.REMOVE) {
                    // Removal is not done here; it waits for a second confirmation, and
                    // ConfirmClickListener with action 0 handles the Remove button.
                    new AlertDialog.Builder(activity)
                            .setMessage("Remove the company icon for everyone?")
                            .setNegativeButton("Cancel", null)
                            .setPositiveButton("Remove", new ConfirmClickListener(activity, 0))
                            .show();
                } else if (action == IconAction.GALLERY) {
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                    pick.setType("image/*");
                    // The chosen image comes back to the activity's result callback under request
                    // code 6201.
                    activity.startActivityForResult(
                            Intent.createChooser(pick, "Choose photo"),
                            6201);
                } else if (action == IconAction.CAMERA) {
                    // The camera starts directly only when permission is already granted;
                    // otherwise this click only asks for permission, with request code 6203.
                    if (activity.checkSelfPermission(Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        activity.requestPermissions(
                                new String[]{Manifest.permission.CAMERA},
                                6203);
                    } else {
                        activity.launchCamera();
                    }
                }
                break;
            }
            case 1: {
            SpaceView banner = (SpaceView) target;
            String companyId = (String) data;
            String email = (String) payload;
                // Ignores the tap while the banner is inactive or an update is already running, so
                // repeated taps can't start a second request.
                if (!banner.ensureActive() || banner.loading) {
                    break;
                }
                // loading is set and the controls refreshed before the asynchronous call, so the
                // busy state shows at once.
                banner.loading = true;
                banner.updateControls();
                NestedScrollHelper host = banner.context;
                BooleanSupplierAdapter onDone = new BooleanSupplierAdapter(banner, 1);
                DeferredUpdateTask onFailure = new DeferredUpdateTask(banner, companyId, 1);
                SessionStillActiveCondition activeCheck = (SessionStillActiveCondition) host.project;
                // updateCompany runs only while this check passes, and the success callback is
                // wrapped in a GuardedTask holding the same check.
                if (activeCheck.getAsBoolean()) {
                    MainActivity activity = (MainActivity) host.tasks;
                    activity.updateCompany(
                            companyId,
                            email,
                            new ChatKey(
                                    activity, companyId, new GuardedTask(activeCheck, onDone, 0), true),
                            onFailure);
                }
                break;
            }
            case 2: {
            MainActivity activity = (MainActivity) target;
            ChatMessage message = (ChatMessage) payload;
            String[] choices = (String[]) data;
                // which indexes choices, so the dialog's rows must follow the order of that array.
                activity.editMessage(message, choices[which]);
                break;
            }
            case 3: {
            MainActivity activity = (MainActivity) target;
            LinkedHashMap<Integer, String> choices = (LinkedHashMap<Integer, String>) payload;
            RadioGroup group = (RadioGroup) data;
            // getCheckedRadioButtonId returns -1 when nothing is checked, which is not a key here,
            // so get returns null and the mode falls back to "automatic".
            String selectedMode = choices.get(group.getCheckedRadioButtonId());
                if (selectedMode == null) {
                    selectedMode = "automatic";
                }
                // Availability is checked on the raw selection, before normalisation. On failure
                // the config stays unchanged and the method returns.
                if (!activity.translationManager.isTierAvailable(selectedMode)) {
                    StringFormatter.showToast(
                            activity, "Download and verify this translation model first.", activity, 1);
                    return;
                }
                TranslationEngine translationService = activity.translationManager;
                String mode =
                        CommunicatorUtils.normalizeTranslationMode(selectedMode);
                // The previous mode is read before it is overwritten, so the usage log can report
                // it as "previous=...".
                String oldMode = translationService.configStore.getTranslationEngineMode();
                translationService.configStore.setTranslationEngineMode(mode);
                // "automatic" is saved as the engine mode but is not remembered as a chosen mode.
                if (!"automatic".equals(mode)) {
                    translationService.premiumStore.rememberMode(mode);
                }
                if ("basic".equals(mode)
                        || "best".equals(mode)) {
                    PremiumTranslator premium =
                            translationService.onDeviceEngine;
                    // The on-device engine is released while holding its own lock, so no code
                    // synchronized on that lock runs during the release.
                    synchronized (premium.lock) {
                        premium.release();
                    }
                }
                translationService.usageLogger.logEvent(
                        0L,
                        mode,
                        "Auto",
                        translationService.configStore.getTranslationLanguage(),
                        "selected",
                        StringFormatter.concat("previous=", oldMode));
                StringFormatter.showToast(activity, "Translation mode applied", activity, 0);
                // Only the first matching refresh runs. An open dialog2 is dismissed and a
                // follow-up is posted. Otherwise, with screenState 3, the translation screen is
                // rebuilt if an action is pending, or screen 3 is reopened. Otherwise the current
                // chat is redrawn.
                if (activity.dialog2 != null && activity.dialog2.isShowing()) {
                    activity.dialog2.dismiss();
                    // The follow-up task is posted to run later on the UI thread, and is skipped
                    // once the activity is finishing or destroyed.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        activity.contentContainer.post(
                                new MainActivityTask4(activity, 0));
                    }
                } else if (activity.screenState == 3
                        && activity.pendingAction != null) {
                    activity.showTranslationScreen(activity.buildTranslationScreen());
                } else if (activity.screenState == 3) {
                    activity.openScreen(3);
                } else if (activity.currentChat != null) {
                    activity.showConversation(activity.currentChat, false);
                }
                break;
            }
            case 4: {
            MainActivity activity = (MainActivity) target;
            VoiceModelDownloader models = (VoiceModelDownloader) payload;
            Runnable continuation = (Runnable) data;
                // Playback is stopped, memory pressure signalled and any running download paused
                // before the model files are deleted.
                activity.api.stopPlayback();
                activity.api.onMemoryPressure(10);
                if (models.downloading) {
                    models.pauseDownload();
                }
                // The single & evaluates both deletions even if the first fails. cleaned is true
                // only when both directories are removed.
                boolean cleaned =
                        (VoiceModelDownloader.deleteRecursively(models.modelDir)
                                & VoiceModelDownloader.deleteRecursively(models.workDir));
                models.statusText = cleaned ? "Not downloaded" : "Could not remove voice";
                models.notifyListener();
                activity.refreshVoiceList();
                // The continuation is optional; null simply skips it.
                if (continuation != null) {
                    continuation.run();
                }
                break;
            }
            case 5: {
            MainActivity activity = (MainActivity) target;
            String rawSpeech = (String) data;
            String speechLanguage = (String) payload;
                // which indexes activity.groups, so the dialog's rows must mirror the order of
                // that list.
                Conversation2 selectedGroup = activity.groups.get(which);
                // The file name carries the current time in milliseconds, giving a new cache file
                // for each click.
                File output =
                        new File(
                                activity.getCacheDir(),
                                "dw-translated-voice-" + System.currentTimeMillis() + ".mp3");
                StringFormatter.showToast(activity, "Creating translated voice note...", activity, 0);
                AppStore voiceWorkflow = activity.api;
                app.remote.BackendClient ui =
                        new app.remote.BackendClient(
                                17, selectedGroup, output, activity, false);
                String speech = ChatUtils.polishText(rawSpeech, speechLanguage);
                // A closed workflow or speech that is empty after polishing goes to the final else
                // branch, which posts an error instead.
                if (!voiceWorkflow.closed && !speech.isEmpty()) {
                    voiceWorkflow.stopPlayback();
                    // Each attempt gets a fresh id from the atomic counter, and that id is handed
                    // to whichever task or fallback produces the note.
                    int requestId = voiceWorkflow.requestId.incrementAndGet();
                    voiceWorkflow.mainHandler.post(new ServiceTaskRunnable(ui, 0));
                    // The chosen voice decides the path. A ready kind 3 runs mode 0 and returns;
                    // kind 4 runs mode 1. Kind 2 uses a clone, the phone voice or an error; kind 5
                    // uses the phone voice. Other non-1 kinds try local (4), then world (5), then
                    // fallback; null or kind 1 tries clone, local (2), world (3), then fallback.
                    // For example, a kind 3 choice whose model is not ready skips the return and
                    // lands in the non-1 branch, trying local mode 4.
                    VoiceItem choice = voiceWorkflow.resolveSelectedOption(speechLanguage);
                    voiceWorkflow.rememberVoice(speechLanguage, choice);
                    if (choice != null && choice.kind == 3 && choice.available) {
                        ModelPack model = choice.voiceEntry;
                        if (model != null && voiceWorkflow.isLocalReady(model, speechLanguage)) {
                            voiceWorkflow.executor.execute(new TransferRunnable(
                                    voiceWorkflow, requestId, speech, choice, speechLanguage, output, ui, 0));
                            // return leaves onClick here; the break below would have the same
                            // effect, since nothing follows the switch.
                            return;
                        }
                    }
                    if (choice != null && choice.kind == 4 && choice.available
                            && voiceWorkflow.isWorldReady(speechLanguage)) {
                        voiceWorkflow.executor.execute(new TransferRunnable(
                                voiceWorkflow, requestId, speech, choice, speechLanguage, output, ui, 1));
                    } else if (choice != null && choice.kind == 2) {
                        if (voiceWorkflow.isCloneReady(speechLanguage)) {
                            voiceWorkflow.executor.execute(new SaveTask(
                                    voiceWorkflow, requestId, speech, speechLanguage, output, ui, 0));
                        } else if (voiceWorkflow.hasPhoneVoices(speechLanguage)) {
                            voiceWorkflow.postVoiceNoteFallback(requestId, speech, speechLanguage, output, ui, "");
                        } else {
                            voiceWorkflow.postVoiceNoteError(ui, voiceWorkflow.failureMessage(speechLanguage));
                        }
                    } else if (choice != null && choice.kind == 5) {
                        // choice.id must be at least seven characters long, or substring throws
                        // StringIndexOutOfBoundsException; the id from index 7 onward is passed as
                        // the last argument.
                        voiceWorkflow.postVoiceNoteFallback(
                                requestId, speech, speechLanguage, output, ui, choice.id.substring(7));
                    } else if (choice != null && choice.kind != 1) {
                        Executor executor = voiceWorkflow.executor;
                        VoiceItem downloaded = voiceWorkflow.findLocalOption(speechLanguage);
                        if (downloaded != null && downloaded.voiceEntry != null) {
                            executor.execute(new TransferRunnable(
                                    voiceWorkflow, requestId, speech, downloaded, speechLanguage, output, ui, 4));
                        } else {
                            VoiceItem fallback = voiceWorkflow.findWorldOption(speechLanguage);
                            if (fallback != null) {
                                executor.execute(new TransferRunnable(
                                        voiceWorkflow, requestId, speech, fallback, speechLanguage, output, ui, 5));
                            } else {
                                voiceWorkflow.postVoiceNoteFallback(requestId, speech, speechLanguage, output, ui, "");
                            }
                        }
                    } else if (voiceWorkflow.isCloneReady(speechLanguage)) {
                        voiceWorkflow.executor.execute(new SaveTask(
                                voiceWorkflow, requestId, speech, speechLanguage, output, ui, 1));
                    } else {
                        VoiceItem downloaded = voiceWorkflow.findLocalOption(speechLanguage);
                        if (downloaded != null && downloaded.voiceEntry != null) {
                            voiceWorkflow.executor.execute(new TransferRunnable(
                                    voiceWorkflow, requestId, speech, downloaded, speechLanguage, output, ui, 2));
                        } else {
                            VoiceItem fallback = voiceWorkflow.findWorldOption(speechLanguage);
                            if (fallback != null) {
                                voiceWorkflow.executor.execute(new TransferRunnable(
                                        voiceWorkflow, requestId, speech, fallback, speechLanguage, output, ui, 3));
                            } else {
                                voiceWorkflow.postVoiceNoteFallback(requestId, speech, speechLanguage, output, ui, "");
                            }
                        }
                    }
                } else {
                    // Covers both a closed workflow and empty speech with the same message.
                    voiceWorkflow.postVoiceNoteError(ui, "There is no translated speech to save");
                }
                break;
            }
            case 6: {
            MainActivity activity = (MainActivity) target;
            StatusItem status = (StatusItem) payload;
            LinearLayout images = (LinearLayout) data;
                // Deletion runs on its own thread named "dw-status-delete", keeping it off the UI
                // thread, and the images layout and current session travel with the task.
                new Thread(
                                new BackgroundTaskRunner(
                                        activity,
                                        status,
                                        activity.currentSession,
                                        images,
                                        15),
                                "dw-status-delete")
                        .start();
                break;
            }
            case 7: {
            MainActivity activity = (MainActivity) target;
            Spinner selector = (Spinner) payload;
            DeferredUiTask2 done = (DeferredUiTask2) data;
                activity.api.stopPlayback();
                // String.valueOf turns a missing selection into the string "null", which is then
                // used as the voice name.
                String selectedVoice = String.valueOf(selector.getSelectedItem());
                VoiceProfileStore store =
                        activity.api.profileStore;
                File reference = store.referenceFile(selectedVoice);
                File profile = store.profileFile(selectedVoice);
                // A missing file counts as removed; delete returning false leaves the flag false.
                boolean adminRemoved = !reference.exists() || reference.delete();
                boolean profileRemoved = !profile.exists() || profile.delete();
                // Cache entries are forgotten, the runtime is reset and done runs only if both
                // files are gone; otherwise nothing else happens.
                if (adminRemoved && profileRemoved) {
                    AppStore voices = activity.api;
                    String cacheKeyPrefix = EngineHealthStore.personalKey(selectedVoice);
                    voices.cacheKeys.forget(cacheKeyPrefix);
                    voices.cache.evict(cacheKeyPrefix);
                    VoiceRuntimeClient runtime = voices.cloneService;
                    if (runtime != null) {
                        runtime.reset();
                    }
                    done.run();
                }
                break;
            }
            case 8: {
            MainActivity activity = (MainActivity) target;
            EditText name = (EditText) payload;
            Conversation2 selectedGroup = (Conversation2) data;
                 // Trimmed before the check, so a name of only spaces counts as empty.
                 String groupName = name.getText().toString().trim();
                if (groupName.isEmpty()) {
                    Toast.makeText(activity, "Enter a group name.", Toast.LENGTH_SHORT).show();
                } else {
                    activity.updateGroupInBackground(
                            selectedGroup,
                            "rename",
                            "",
                            groupName,
                            "Group renamed.",
                            false);
                }
                break;
            }
            case 9: {
            MainActivity activity = (MainActivity) target;
            List<ModelPack> voices = (List<ModelPack>) payload;
            boolean[] checked = (boolean[]) data;
                ArrayList<String> selectedVoices = new ArrayList<>();
                // checked is read in step with voices, so it must be at least voices.size() long.
                // Already installed voices are skipped even if ticked.
                for (int i = 0; i < voices.size(); i++) {
                    ModelPack voice = voices.get(i);
                    if (checked[i] && !activity.api.voiceModels.isInstalled(voice)) {
                        selectedVoices.add(voice.id);
                    }
                }
                if (selectedVoices.isEmpty()) {
                    StringFormatter.showToast(activity, "Select at least one voice.", activity, 0);
                    break;
                }
                PeerPackDialogTask download =
                        new PeerPackDialogTask(
                                activity,
                                selectedVoices,
                                0);
                // On a metered network without mobile-data permission the user must confirm first;
                // otherwise the download starts at once.
                if (activity.api.voiceModels.isMeteredNetwork()
                        && !activity.session.isTranslationOverMobileData()) {
                    activity.confirmMobileDataDownload(download);
                } else {
                    download.run();
                }
                break;
            }
            case 10: {
            MainActivity activity = (MainActivity) target;
            BackupTask translationService = (BackupTask) payload;
            ModelPack voice = (ModelPack) data;
                activity.api.stopPlayback();
                activity.api.onMemoryPressure(10);
                translationService.removeVoice(voice);
                activity.refreshVoiceList();
                break;
            }
            case 11: {
            MainActivity activity = (MainActivity) target;
            String[] languageCodes = (String[]) payload;
            Conversation2 currentThread = (Conversation2) data;
                // Row 0 means "no language": which 0 gives "", which 3 gives languageCodes[2].
                String selectedLanguage =
                        which == 0
                                ? ""
                                : languageCodes[which - 1];
                if (currentThread != null) {
                    // A blank choice stays ""; anything else is stored in canonical form.
                    currentThread.translationLanguage =
                            selectedLanguage != null && !selectedLanguage.trim().isEmpty()
                                    ? TranslationEngine.canonicalLanguage(
                                    selectedLanguage)
                                    : "";
                    // Later steps use the language returned by draftText2, not the raw choice.
                    String threadLanguage = activity.draftText2(currentThread);
                    activity.translationManager.scheduleLanguageDownload(threadLanguage);
                    // Messages are retargeted before the conversation cache is written, so the
                    // cache stores the cleared translations.
                    retarget(currentThread, threadLanguage);
                    activity.chatStore.updateConversationCache(activity.groups);
                    // The chat is redrawn only if it is the one on screen and its scroll view is
                    // attached.
                    if (currentThread == activity.currentChat
                            && activity.chatScroll != null
                            && activity.chatScroll.isAttachedToWindow()) {
                        activity.showConversation(currentThread, true);
                    }
                    // The group language label is updated only when its tag is this same thread
                    // object.
                    if (activity.groupLanguage != null && activity.groupLanguage.getTag() == currentThread) activity.groupLanguage.setText(threadLanguage);
                    StringBuilder notice = new StringBuilder();
                    StringFormatter.appendLocalized(activity, "This chat will translate to", notice, " ");
                    Toast.makeText(
                            activity,
                            notice.append(Localizer.translate(
                                            threadLanguage, activity.session.getInterfaceLanguage()))
                                    .append(".")
                                    .toString(),
                            Toast.LENGTH_SHORT)
                            .show();
                }
                // The dialog is dismissed even when currentThread is null.
                dialog.dismiss();
                break;
            }
            case 12: {
            MainActivity activity = (MainActivity) target;
            EditText textInput = (EditText) payload;
            EditText urlInput = (EditText) data;
                // applyFormatting returns false when it does not apply the link, and the toast
                // then asks for a complete http or https address.
                if (!ChatUtils.applyFormatting(
                        textInput, "link", urlInput.getText().toString())) {
                    Toast.makeText(
                            activity,
                            "Enter a complete http or https link.",
                            Toast.LENGTH_LONG)
                            .show();
                }
                break;
            }
            case 13: {
            MainActivity activity = (MainActivity) target;
            VoiceModelManager2 models = (VoiceModelManager2) payload;
            DeferredUiTask2 continuation = (DeferredUiTask2) data;
                activity.api.stopPlayback();
                // The download is paused before its files are deleted.
                if (models.downloading) {
                    models.pauseDownload();
                }
                File personalDirectory =
                        new File(models.modelsDir, "zipvoice-zh-en-v1");
                // As in case 4, & runs both deletions, and cleaned needs both to succeed.
                boolean cleaned =
                        (VoiceModelManager2.deleteRecursive(personalDirectory)
                                & VoiceModelManager2.deleteRecursive(models.workDir));
                models.status = cleaned ? "Not downloaded" : "Could not remove files";
                models.publishState();
                // Unlike case 7, the continuation runs whether or not cleanup succeeded.
                continuation.run();
                break;
            }
            case 14: {
            MainActivity activity = (MainActivity) target;
            EditText input = (EditText) payload;
            ChatMessage message = (ChatMessage) data;
                Payload edited = ChatUtils.extractTextAndSpans(input.getText());
                String editedText = edited.id;
                // An edit that leaves no text is ignored, and the message stays untouched.
                if (!editedText.isEmpty()) {
                    // The old field values are captured before they are overwritten, so the undo
                    // task can restore them.
                    String originalSenderId = message.body;
                    String originalAttachments = message.attachments;
                    String originalBcc = message.translation;
                    String originalTargetUrl = message.targetUrl;
                    boolean originalDraft = message.draft;
                    // The new text and spans replace the old ones, the translation and target URL
                    // are cleared, and the message is flagged as a draft.
                    message.body = editedText;
                    message.attachments = edited.body;
                    message.translation = "";
                    message.targetUrl = "";
                    message.draft = true;
                    RouteConfigTask updated =
                            new RouteConfigTask(1);
                    RouteConfigTask copy =
                            new RouteConfigTask(1);
                    MainActivityUiTask undo =
                            new MainActivityUiTask(
                                    message,
                                    originalSenderId,
                                    originalAttachments,
                                    originalBcc,
                                    originalTargetUrl,
                                    originalDraft);
                    activity.onMessageAction(
                            message,
                            "edit",
                            "",
                            updated,
                            copy,
                            undo);
                }
                break;
            }
            case 15: {
            MainActivity activity = (MainActivity) target;
            ChatMessage message = (ChatMessage) payload;
            String targetLanguage = (String) data;
                TranslationEngine translations =
                        activity.translationManager;
                String originalText = message.body;
                String sourceLanguage = MainActivity.getSenderLabel(message);
                // A null body is treated as empty, which skips the correction cleanup but still
                // runs the updates below.
                originalText = originalText == null ? "" : originalText.trim();
                if (!originalText.isEmpty()) {
                    String detectedSourceLanguage =
                            TranslationEngine.detectSourceLanguage(
                                    originalText, sourceLanguage);
                    // Removal and save happen under the same lock, so other code synchronized on
                    // personalCorrections can't change the map between them.
                    synchronized (translations.personalCorrections) {
                        translations.personalCorrections.remove(
                                translations.buildLookupKey(
                                        originalText, detectedSourceLanguage, targetLanguage));
                        translations.saveEntries();
                    }
                    Session currentSettings = translations.currentSettings;
                    // The background task starts only for a signed-in session while the catalog
                    // source is available.
                    if (currentSettings != null && currentSettings.signedIn
                            && translations.catalogSource.isAvailable()) {
                        translations.translateExecutor.execute(
                                new BackgroundTask3(
                                        translations,
                                        originalText,
                                        detectedSourceLanguage,
                                        targetLanguage,
                                        currentSettings));
                    }
                }
                // These updates run even when the text was empty, so the message always moves to
                // the new target language.
                message.targetLang = targetLanguage;
                message.translation = "";
                message.targetUrl = "";
                activity.chatStore.updateConversationCache(activity.groups);
                activity.editMessage(message, targetLanguage);
                break;
            }
            case 16: {
            MainActivity activity = (MainActivity) target;
            ChatMessage message = (ChatMessage) payload;
            TextView display = (TextView) data;
                // The stored draft for this message and its sourceUrl are cleared before
                // translateMessage runs again.
                activity.draftsByThread.remove(activity.messageKey(message));
                message.sourceUrl = "";
                activity.translateMessage(message, display, true, true);
                break;
            }
            case 17: {
            MiniAppActivity activity = (MiniAppActivity) target;
            String text = (String) data;
            String title = (String) payload;
                // Row 0 shares inside the app. CLEAR_TOP with SINGLE_TOP reuses an existing
                // MainActivity instead of stacking a new one.
                if (which == 0) {
                    activity.startActivity(
                            new Intent(activity, MainActivity.class)
                                    .setAction("com.dw.communication.SHARE_MINI_APP")
                                    .putExtra("miniAppShareText", text)
                                    .putExtra("miniAppShareId", activity.miniApp.id)
                                    .putExtra("miniAppShareTitle", title)
                                    .addFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                } else {
                    // Any other row opens the system share chooser with the title as subject.
                    activity.startActivity(
                            Intent.createChooser(
                                    new Intent(Intent.ACTION_SEND)
                                            .setType("text/plain")
                                            .putExtra(Intent.EXTRA_SUBJECT, title)
                                            .putExtra(Intent.EXTRA_TEXT, text),
                                    "Share " + title));
                }
                break;
            }
            default: {
            OnboardingActivity activity = (OnboardingActivity) target;
            boolean[] agreement = (boolean[]) payload;
            SecureStore mobileDataSwitch = (SecureStore) data;
                // The setting is turned on both in memory and in the settings store.
                activity.allowMobileData = true;
                activity.settingsStore.setTranslationMobileData(true);
                // agreement[0] is true only while setChecked runs and is reset right after, so
                // code reading it can tell this change came from here.
                agreement[0] = true;
                ((Switch) mobileDataSwitch.owner).setChecked(true);
                agreement[0] = false;
                break;
            }
        }
    }

    /** Points the thread's messages at threadLanguage, keeping a stored translation only while it still fits. */
    static void retarget(Conversation2 currentThread, String threadLanguage) {
        for (ChatMessage item : currentThread.messages) {
            // Null and encrypted messages are skipped and keep their current target language.
            if (item == null || item.encrypted) {
                continue;
            }
            // A null translation is treated as an empty one for the quality check.
            String compatibleReply =
                    item.translation == null ? "" : item.translation.trim();
            // Compared before targetLang is overwritten below. For example, a stored "french"
            // against "French" counts as the same, but "German" does not.
            boolean sameTargetLanguage =
                    threadLanguage.equalsIgnoreCase(item.targetLang);
            item.targetLang = threadLanguage;
            // A stored translation survives only if the language is unchanged and the quality
            // checker accepts it for the body; otherwise the translation and target URL are
            // cleared.
            if (!sameTargetLanguage
                    || !TranslationQualityChecker.isFullyValid(
                    item.body, compatibleReply, threadLanguage)) {
                item.translation = "";
                item.targetUrl = "";
            }
            // sourceUrl is cleared for every message that reaches this point, whether or not its
            // translation was kept.
            item.sourceUrl = "";
        }
    }
}
