/*
 * Handles many different buttons with one click listener, choosing the work by an integer action
 * id and four untyped slots captured when the listener is built. onClick casts those slots to the
 * types each case expects, so whoever builds a listener must pass matching objects for its id, or
 * a ClassCastException is thrown at click time. The cases compress a cropped image and start an
 * upload thread, switch themes, toggle and record audio, manage voice and model downloads, publish
 * posts, and submit forms from a background thread. Any id other than 0 to 22 reaches the default
 * branch. Several cases read one-element arrays so they see values set after the listener was
 * built.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.json.JSONObject;

import chat.ChatKey;
import app.remote.BackendClient;
import util.StringFormatter;

// Shared click handler; actionId selects how the captured objects are used.
public final class ClickListener implements View.OnClickListener {
  /**
   * Selects the branch in onClick; it is fixed at construction and never changes, so one instance
   * always does the same work.
   */
  public final int actionId;
  /**
   * First captured object; in most cases it is the MainActivity, but in case 0 it is an
   * ImageCropView, in case 1 a String array, in case 18 a ChatKey and in the default branch a
   * BackendClient.
   */
  public final Object target;
  public final Object extraA;
  public final Object extraB;
  /**
   * Third slot; constructors fill it out of order relative to their parameters, so check each
   * constructor before adding a new id.
   */
  public final Object extraC;

  /**
   * The dialog goes into extraC and the activity into target, so ids built here must read their
   * dialog from extraC.
   */
  public ClickListener(int actionId, AlertDialog dialog, MainActivity activity, Object first, Object second) {
    this.actionId = actionId;
    target = activity;
    extraA = first;
    extraB = second;
    extraC = dialog;
  }

  /**
   * Always builds action 10, which dismisses the dialog and then opens the quick reply dialog with
   * the text and input.
   */
  public ClickListener(MainActivity activity, AlertDialog dialog, String text, EditText input) {
    actionId = 10;
    target = activity;
    extraC = dialog;
    extraA = text;
    extraB = input;
  }

  /**
   * Always builds action 18; the ChatKey is stored as target instead of an activity, and the
   * updater goes into extraB.
   */
  public ClickListener(MainActivity activity, ChatKey key, Button button, ItemRange range, QuizStepUpdater updater) {
    actionId = 18;
    target = key;
    extraA = button;
    extraC = range;
    extraB = updater;
  }

  /**
   * General form; note that the parameter order is target, extraA, extraC, extraB, so the third
   * argument lands in extraC, not extraB.
   */
  public ClickListener(Object target, Object extraA, Object extraC, Object extraB, int actionId) {
    this.actionId = actionId;
    this.target = target;
    this.extraA = extraA;
    this.extraC = extraC;
    this.extraB = extraB;
  }

  @Override
  public final void onClick(View view) {
    switch (actionId) {
      case 0: {
        ImageCropView cropView = (ImageCropView) target;
        int[] qualities = (int[]) extraA;
        AlertDialog dialog = (AlertDialog) extraC;
        CallbackDispatcher callback = (CallbackDispatcher) extraB;
        // The rendered crop is compressed once per quality and recycled only after the last
        // compress call, since compressing a recycled bitmap fails.
        Bitmap bitmap = cropView.renderCrop();
        // From API 30 the lossy WebP format is chosen; older releases use the plain WEBP constant.
        Bitmap.CompressFormat format = Build.VERSION.SDK_INT >= 30
            ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP;
        byte[] bytes = new byte[0];
        // Try each quality until the image is non-empty and at most 921600 bytes; otherwise use JPEG.
        for (int quality : qualities) {
          ByteArrayOutputStream candidate = new ByteArrayOutputStream();
          bitmap.compress(format, quality, candidate);
          bytes = candidate.toByteArray();
          // Worked example: with qualities {90, 75}, if 90 gives 1,200,000 bytes and 75 gives
          // 800,000, the loop stops at 75; an empty qualities array leaves bytes empty and goes
          // straight to JPEG.
          if (bytes.length > 0 && bytes.length <= 921600) break;
        }
        // Runs when no quality fit the limit; the JPEG result at quality 70 is then used whatever
        // its size.
        if (bytes.length == 0 || bytes.length > 921600) {
          ByteArrayOutputStream candidate = new ByteArrayOutputStream();
          bitmap.compress(Bitmap.CompressFormat.JPEG, 70, candidate);
          bytes = candidate.toByteArray();
        }
        bitmap.recycle();
        dialog.dismiss();
        // The callback's target must be a CompanySettingsActivity, whose state decides between the
        // preview message, an upload and the sign-in message.
        CompanySettingsActivity activity = (CompanySettingsActivity) callback.target;
        if (bytes != null && bytes.length != 0) {
          if (activity.demoMode) {
            activity.showMessage("The cropped company icon is ready in this preview. Sign in to upload it for everyone.");
          } else {
            // A session is loaded fresh from the account store on each click rather than taken
            // from the activity.
            Session session = new AccountStore(activity).loadSession();
            if (session != null && session.signedIn) {
              String companyId = activity.company.displayName;
              if (companyId != null && !companyId.trim().isEmpty()) {
                activity.showMessage("Uploading company icon...");
                // Upload work runs on its own named thread with action code 7; the return skips
                // the sign-in message below.
                ContactListUpdater upload = new ContactListUpdater(activity, activity.company.displayName, bytes, session, 7);
                new Thread(upload, "dw-company-icon-upload").start();
                return;
              }
            }
            // Reached when there is no session, it is not signed in, or the company display name
            // is null or blank.
            activity.showMessage("Sign in to change the company icon.");
          }
        } else {
          activity.showMessage("Could not read that photo.");
        }
        break;
      }
      case 1: {
        String[] drafts = (String[]) target;
        TextView status = (TextView) extraA;
        UnaryOperator translate = (UnaryOperator) extraC;
        ReplyInserter callback = (ReplyInserter) extraB;
        // The one-element array is read at click time, so it holds whatever draft was stored after
        // the listener was built; an empty draft only updates the status text.
        if (drafts[0].isEmpty()) {
          status.setText((String) translate.apply("There is no Jatayu draft to use yet."));
        } else if (callback != null) {
          String draft = drafts[0];
          EditText input = callback.input;
          TextView hint = callback.statusView;
          UnaryOperator translator = callback.operator;
          Activity activity = callback.activity;
          if (input != null) {
            input.setText(draft != null ? draft : "");
            // Moves the caret to the end of the inserted draft so further typing appends to it.
            input.setSelection(input.length());
          }
          if (hint != null) {
            // Hides the hint so it does not sit beside the newly filled input.
            hint.setVisibility(View.GONE);
          }
          String notice = "Jatayu AI draft. Edit it before you send.";
          try {
            Toast.makeText(activity,
                translator != null ? (String) translator.apply("Jatayu AI draft. Edit it before you send.") : notice,
                Toast.LENGTH_SHORT).show();
          } catch (Exception e) {
            // The toast is optional.
          }
        }
        break;
      }
      case 2: {
        MainActivity activity = (MainActivity) target;
        ThemePalette palette = (ThemePalette) extraA;
        ScrollView scroller = (ScrollView) extraC;
        Runnable onDone = (Runnable) extraB;
        // Picking the theme that is already active does nothing, so the picker is not rebuilt
        // needlessly.
        if (!palette.id.equals(activity.session.getThemeName())) {
          // Scroll offset is read before the rebuild so the picker can reopen at the same
          // position.
          int scrollY = scroller.getScrollY();
          activity.prepareThemeChange();
          ((SharedPreferences) activity.session.preferences).edit()
              .putString("communicator_theme_v1", ThemePalette2.findTheme(palette.id).id).apply();
          // Order matters: the theme is saved before applyTheme and buildTabBar read it, and the
          // picker is shown last so it uses the new colours.
          activity.applyTheme();
          activity.buildTabBar();
          activity.showThemePicker(onDone, scrollY);
        }
        break;
      }
      case 3: {
        MainActivity activity = (MainActivity) target;
        boolean[] speakerOn = (boolean[]) extraA;
        ImageButton button = (ImageButton) extraC;
        Runnable callback = (Runnable) extraB;
        // The shared flag is flipped in place, so every holder of this array sees the new state.
        speakerOn[0] = !speakerOn[0];
        StringFormatter.putBoolean((SharedPreferences) activity.session.preferences, "dw_translator_nearby_speaker_v1", speakerOn[0]);
        // Icon, tint, background and spoken description all follow the new flag value, keeping the
        // button consistent with the stored preference.
        button.setImageResource(speakerOn[0] ? R.drawable.ic_dw_speaker : R.drawable.ic_dw_profile);
        button.setImageTintList(ColorStateList.valueOf(speakerOn[0] ? activity.accentColor2 : activity.mutedColor));
        button.setBackground(activity.createRoundedBackground(speakerOn[0] ? activity.cardColor : activity.surfaceColor, activity.dpToPx(22), 0, 0));
        button.setContentDescription(speakerOn[0] ? "Listening to a nearby screen or speaker" : "Listening to a person");
        Toast.makeText(activity, speakerOn[0] ? activity.localize("Nearby speaker listening is on") : activity.localize("Nearby speaker listening is off"), Toast.LENGTH_SHORT).show();
        // The callback runs after the preference is saved, so it sees the new setting.
        callback.run();
        break;
      }
      case 4: {
        MainActivity activity = (MainActivity) target;
        Spinner spinner = (Spinner) extraA;
        List[] voiceLists = (List[]) extraC;
        Runnable[] actions = (Runnable[]) extraB;
        int position = spinner.getSelectedItemPosition();
        // Guards against an empty spinner, where the position is -1, and against a list that
        // shrank after the spinner was filled.
        if (position < 0 || position >= voiceLists[0].size()) break;
        VoiceItem item = (VoiceItem) voiceLists[0].get(position);
        // Kind 4 items are routed to neural voice management with the first action; other items
        // without a voice entry are ignored.
        if (item.kind == 4) {
          activity.manageNeuralVoice(actions[0]);
        } else if (item.voiceEntry != null) {
          BackupTask manager = activity.api.voiceModels;
          ImportOptions status = manager.buildStatus(item.voiceEntry);
          // An ongoing download is paused; otherwise allowUpload leads to a remove confirmation,
          // and anything else to a download.
          if (status.ongoing) {
            manager.pauseDownload();
          } else if (status.allowUpload) {
            new AlertDialog.Builder(activity).setTitle(activity.localize("Remove this voice?"))
                .setMessage(activity.localize("It can be downloaded again later."))
                .setNegativeButton(activity.localize("Cancel"), null)
                .setPositiveButton(activity.localize("Remove"),
                    new DialogClickHandler2(activity, manager, item, actions, 2))
                .show();
          } else {
            AttachmentPreparer pack = new AttachmentPreparer(activity, manager, item, 21);
            // On a metered network the download waits for confirmation unless the session allows
            // translation over mobile data.
            if (manager.isMeteredNetwork() && !activity.session.isTranslationOverMobileData()) {
              activity.confirmMobileDataDownload(pack);
            } else {
              pack.run();
            }
          }
        }
        break;
      }
      case 5: {
        MainActivity activity = (MainActivity) target;
        String[] languages = (String[]) extraA;
        Spinner spinner = (Spinner) extraC;
        ImageButton button = (ImageButton) extraB;
        // Math.max turns a missing selection (-1) into index 0, so the first language is used.
        String sample = languages[Math.max(0, spinner.getSelectedItemPosition())];
        // Cached data for the chosen language is cleared before the sample is spoken.
        activity.api.clearCaches(sample);
        // A sample sentence is picked by a case-insensitive match on the language name; any
        // unlisted name gets the English sentence.
        activity.api.speak(
            "Chinese".equalsIgnoreCase(sample) ? "DW\u4fe1\u4f7f\u8ba9\u6c9f\u901a\u66f4\u6e05\u6670\u3002"
                : "Korean".equalsIgnoreCase(sample) ? "DW \uc774\uae00 \ucee4\ubba4\ub2c8\ucf00\uc774\ud130\ub294 \uc18c\ud1b5\uc744 \ub354 \uba85\ud655\ud558\uac8c \ud569\ub2c8\ub2e4."
                : "Japanese".equalsIgnoreCase(sample) ? "DW\u30a4\u30fc\u30b0\u30eb\u30b3\u30df\u30e5\u30cb\u30b1\u30fc\u30bf\u30fc\u306f\u4f1a\u8a71\u3092\u3088\u308a\u660e\u78ba\u306b\u3057\u307e\u3059\u3002"
                : "Arabic".equalsIgnoreCase(sample) ? "\u064a\u062c\u0639\u0644 \u062a\u0637\u0628\u064a\u0642 DW \u0627\u0644\u062a\u0648\u0627\u0635\u0644 \u0623\u0643\u062b\u0631 \u0648\u0636\u0648\u062d\u064b\u0627."
                : "Hindi".equalsIgnoreCase(sample) ? "DW \u092e\u0948\u0938\u0947\u0902\u091c\u0930 \u092c\u093e\u0924\u091a\u0940\u0924 \u0915\u094b \u0906\u0938\u093e\u0928 \u092c\u0928\u093e\u0924\u093e \u0939\u0948\u0964"
                : "Tamil".equalsIgnoreCase(sample) ? "DW \u0bae\u0bc6\u0b9a\u0b9e\u0bcd\u0b9a\u0bb0\u0bcd \u0b89\u0bb0\u0bc8\u0baf\u0bbe\u0b9f\u0bb2\u0bc8 \u0b8e\u0bb3\u0bbf\u0ba4\u0bbe\u0b95\u0bcd\u0b95\u0bc1\u0b95\u0bbf\u0bb1\u0ba4\u0bc1."
                : "Telugu".equalsIgnoreCase(sample) ? "DW \u0c2e\u0c46\u0c38\u0c46\u0c02\u0c1c\u0c30\u0c4d \u0c38\u0c02\u0c2d\u0c3e\u0c37\u0c23\u0c28\u0c41 \u0c38\u0c41\u0c32\u0c2d\u0c02 \u0c1a\u0c47\u0c38\u0c4d\u0c24\u0c41\u0c02\u0c26\u0c3f."
                : "Malayalam".equalsIgnoreCase(sample) ? "DW \u0d2e\u0d46\u0d38\u0d1e\u0d4d\u0d1a\u0d7c \u0d06\u0d36\u0d2f\u0d35\u0d3f\u0d28\u0d3f\u0d2e\u0d2f\u0d02 \u0d0e\u0d33\u0d41\u0d2a\u0d4d\u0d2a\u0d2e\u0d3e\u0d15\u0d4d\u0d15\u0d41\u0d28\u0d4d\u0d28\u0d41."
                : "Bengali".equalsIgnoreCase(sample) ? "DW \u09ae\u09c7\u09b8\u09c7\u099e\u09cd\u099c\u09be\u09b0 \u09af\u09cb\u0997\u09be\u09af\u09cb\u0997 \u09b8\u09b9\u099c \u0995\u09b0\u09c7\u0964"
                : "Urdu".equalsIgnoreCase(sample) ? "DW \u0645\u06cc\u0633\u0646\u062c\u0631 \u06af\u0641\u062a\u06af\u0648 \u06a9\u0648 \u0622\u0633\u0627\u0646 \u0628\u0646\u0627\u062a\u0627 \u06c1\u06d2\u06d4"
                : "Sanskrit".equalsIgnoreCase(sample) ? "\u0921\u0940\u0921\u092c\u094d\u0932\u094d\u092f\u0942 \u092e\u0948\u0938\u0947\u0902\u091c\u0930 \u0938\u0902\u0935\u093e\u0926\u0902 \u0938\u0941\u0932\u092d\u0902 \u0915\u0930\u094b\u0924\u093f\u0964"
                : "Eagle Communicator makes communication clear.", sample, "voice-picker-test", true,
            new SecureStore(activity, button));
        break;
      }
      case 6: {
        MainActivity activity = (MainActivity) target;
        FormState form = (FormState) extraA;
        LinearLayout settings = (LinearLayout) extraC;
        Button toggle = (Button) extraB;
        // The submitted flag doubles as the expanded state of the settings panel here; each click
        // flips it.
        form.submitted = !form.submitted;
        settings.setVisibility(form.submitted ? View.VISIBLE : View.GONE);
        StringBuilder description = new StringBuilder();
        StringFormatter.appendLabel(activity, "Form settings", description, ", ");
        // The spoken description combines the localized label with Expanded or Collapsed.
        toggle.setContentDescription(description.append(activity.localize(form.submitted ? "Expanded" : "Collapsed")).toString());
        break;
      }
      case 7: {
        MainActivity activity = (MainActivity) target;
        TextView status = (TextView) extraA;
        Button recordButton = (Button) extraC;
        Button sendButton = (Button) extraB;
        // A null recorder means no recording is running, so this click starts one; otherwise it
        // stops the current one.
        if (activity.audioRecorder == null) {
          try {
            // The previous recording file is deleted first so old clips do not collect in the
            // cache directory.
            if (activity.photoFile != null && activity.photoFile.exists()) activity.photoFile.delete();
            activity.lastSyncTime3 = 0L;
            // A timestamp in the name gives each recording its own file.
            activity.photoFile = new File(activity.getCacheDir(), "dw-voice-" + System.currentTimeMillis() + ".m4a");
            activity.audioRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, encoder and settings, output
            // file, prepare, then start; calling them out of order throws.
            activity.audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            activity.audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            activity.audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            activity.audioRecorder.setAudioEncodingBitRate(64_000);
            activity.audioRecorder.setAudioSamplingRate(44_100);
            activity.audioRecorder.setOutputFile(activity.photoFile.getAbsolutePath());
            activity.audioRecorder.prepare();
            activity.audioRecorder.start();
            // Start time is taken only after start() succeeds.
            activity.lastSyncTime2 = System.currentTimeMillis();
            status.setText("Recording...");
            recordButton.setText("Stop recording");
            sendButton.setEnabled(false);
          } catch (Exception e) {
            // Any failure while setting up or starting releases the recorder and leaves the UI
            // unchanged except for the toast.
            activity.stopRecording(true);
            Toast.makeText(activity, "Voice recorder unavailable.", Toast.LENGTH_LONG).show();
          }
        } else {
          // stopRecording returns the elapsed time, which is 0 or less when the clip was too short
          // to keep.
          long elapsed = activity.stopRecording(false);
          status.setText(elapsed > 0L ? "Recorded " + MainActivity.formatClock(elapsed) : "Recording was too short");
          recordButton.setText("Record again");
          // Send is enabled only when a recording file exists and holds at least one byte.
          sendButton.setEnabled(activity.photoFile != null && activity.photoFile.length() > 0L);
        }
        break;
      }
      case 8: {
        MainActivity activity = (MainActivity) target;
        Conversation2 chat = (Conversation2) extraA;
        EditText input = (EditText) extraC;
        TextView status = (TextView) extraB;
        // The AI sheet gets the session's translation language, or English when there is no
        // session.
        ChatUtils.showAiSheet(activity, chat, input, status, new ThemeCallback(activity, 1), activity.session == null ? "English" : activity.session.getTranslationLanguage());
        break;
      }
      case 9: {
        MainActivity activity = (MainActivity) target;
        TextView label = (TextView) extraA;
        EditText input = (EditText) extraC;
        HorizontalScrollView scroller = (HorizontalScrollView) extraB;
        activity.showSendOptions(label, input, scroller);
        break;
      }
      case 10: {
        MainActivity activity = (MainActivity) target;
        String text = (String) extraA;
        EditText input = (EditText) extraB;
        AlertDialog dialog = (AlertDialog) extraC;
        // The dialog is dismissed before the quick reply dialog opens so the two do not stack.
        dialog.dismiss();
        activity.showQuickReplyDialog(text, input, null);
        break;
      }
      case 11: {
        MainActivity activity = (MainActivity) target;
        ContactListUpdater task = (ContactListUpdater) extraA;
        FormState form = (FormState) extraB;
        AlertDialog dialog = (AlertDialog) extraC;
        // The task runs right here on the UI thread, before the template picker is shown.
        task.run();
        activity.showTemplatePicker(form, dialog);
        break;
      }
      case 12: {
        MainActivity activity = (MainActivity) target;
        Contact contact = (Contact) extraA;
        ArrayList contacts = (ArrayList) extraC;
        ImageButton button = (ImageButton) extraB;
        ArrayList<ActionItem> actions = new ArrayList<>();
        String identity = contact.objectId;
        // Icon and label come from the contact's current active flag: an active contact offers
        // Disable, an inactive one Approve.
        int toggleIcon = contact.active ? R.drawable.ic_dw_alert : R.drawable.ic_dw_check;
        String label = activity.localize(contact.active ? "Disable account" : "Approve account");
        // The action item is given the current active flag as-is.
        boolean nextState = contact.active;
        BackgroundTaskRunner task = new BackgroundTaskRunner(activity, contact, contacts, button, 12);
        actions.add(new ActionItem(toggleIcon, label, nextState, task));
        String handle = CommunicatorUtils.toMention(contact.email);
        // Example: with mention "@x" and object id "u1" the subtitle is "@x\nu1"; with an empty
        // mention it is just the id, which may be null.
        String subtitle = handle.isEmpty() ? identity
            : handle + (identity == null ? "" : "\n" + identity);
        AppPrefs.buildMessageActionsDialog(activity, contact.displayName, subtitle, actions);
        break;
      }
      case 13: {
        MainActivity activity = (MainActivity) target;
        FormState form = (FormState) extraA;
        String color = (String) extraB;
        AlertDialog dialog = (AlertDialog) extraC;
        // The chosen colour is stored on the form before the form builder reopens, so the builder
        // shows it.
        form.backgroundColor = color;
        dialog.dismiss();
        activity.showFormBuilder(form);
        break;
      }
      case 14: {
        MainActivity activity = (MainActivity) target;
        ImageView preview = (ImageView) extraA;
        ImageButton removeButton = (ImageButton) extraC;
        Button addButton = (Button) extraB;
        // Clearing the stored bytes drops the pending photo; the preview, remove button and add
        // label are reset to match.
        activity.imageBytes = null;
        preview.setImageDrawable(null);
        preview.setVisibility(View.GONE);
        removeButton.setVisibility(View.GONE);
        addButton.setText(activity.localize("Add photo"));
        break;
      }
      case 15: {
        MainActivity activity = (MainActivity) target;
        String first = (String) extraA;
        String second = (String) extraC;
        String third = (String) extraB;
        activity.showImageViewer(first, second, third);
        break;
      }
      case 16: {
        MainActivity activity = (MainActivity) target;
        ChatKey key = (ChatKey) extraA;
        JSONObject form = (JSONObject) extraC;
        ArrayList actions = (ArrayList) extraB;
        // The action dialog is shown only when isComplete accepts the key, and is tracked against
        // that key.
        if (MainActivity.isComplete(key)) {
          activity.trackDialog(AppPrefs.buildMessageActionsDialog(activity, form.optString("title", "Form"), null, actions), key, new RouteConfigTask(1));
        }
        break;
      }
      case 17: {
        MainActivity activity = (MainActivity) target;
        ModelSpec model = (ModelSpec) extraA;
        Button button = (Button) extraC;
        TextView status = (TextView) extraB;
        // Three states: downloading leads to a pause, installed to a remove confirmation, and
        // anything else to a download start.
        if (activity.chatCache.isDownloading(model)) {
          // The button changes to Paused only when cancelAll reports success; otherwise the UI is
          // left as it was.
          if (activity.translationManager.cancelAll()) {
            button.setText(activity.localize("Paused"));
            button.setEnabled(false);
            // Status becomes the saved percentage, a dot, Progress saved, and the model size.
            status.setText(ModelManager.percent(activity.chatCache.downloadedBytes(model), model.totalBytes)
                + "%  \u00b7  " + activity.localize("Progress saved") + "  \u00b7  " + model.sizeLabel());
          }
        } else if (activity.chatCache.isInstalled(model)) {
          new AlertDialog.Builder(activity).setTitle(activity.localize("Remove model?"))
              .setMessage(model.name + " \u00b7 " + activity.localize("Downloads again automatically when needed."))
              .setPositiveButton(activity.localize("Remove"),
                  new DialogClickHandler2(activity, model, status, button, 4))
              .setNegativeButton(activity.localize("Cancel"), null)
              .show();
        } else {
          BackgroundTaskRunner start = new BackgroundTaskRunner(activity, button, status, model, 19);
          // Same mobile-data rule as the voice download: ask first on a metered network unless the
          // setting allows it.
          if (activity.chatCache.isMeteredNetwork() && !activity.session.isTranslationOverMobileData()) {
            activity.confirmMobileDataDownload(start);
          } else {
            start.run();
          }
        }
        break;
      }
      case 18: {
        ChatKey key = (ChatKey) target;
        Button button = (Button) extraA;
        ItemRange range = (ItemRange) extraC;
        QuizStepUpdater updater = (QuizStepUpdater) extraB;
        if (MainActivity.isComplete(key) && button.isEnabled()) {
          // Steps back one item, floored at 0: a last of 3 becomes 2, and 0 stays 0.
          range.last = Math.max(0, range.last - 1);
          updater.run();
        }
        break;
      }
      case 19: {
        MainActivity activity = (MainActivity) target;
        EditText input = (EditText) extraA;
        AlertDialog dialog = (AlertDialog) extraC;
        LinearLayout feed = (LinearLayout) extraB;
        // Non-empty text is translated to English before publishing.
        String content = StringFormatter.textOf(input);
        byte[] image = activity.imageBytes;
        // A post needs text or a non-empty image; with neither, the input shows an error and
        // nothing is sent.
        if (content.isEmpty() && (image == null || image.length == 0)) {
          input.setError("Write an update or add a photo");
        } else {
          Button publish = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
          DialogDismisser lock = new DialogDismisser(dialog, 0);
          // Publish is disabled before the asynchronous work starts so a second tap cannot publish
          // twice.
          publish.setEnabled(false);
          PublishCallbackHandler publishCallback =
              new PublishCallbackHandler(activity, input, publish, lock, image, content, feed);
          // Whitespace-only text skips translation and goes straight to the callback with empty
          // strings.
          if (content.trim().isEmpty()) {
            publishCallback.onTextReady("", "", false);
          } else {
            activity.translationManager.translateInternal(content, "Auto", "English", "", true,
                null, false, null, false, publishCallback);
          }
        }
        break;
      }
      case 20: {
        MainActivity activity = (MainActivity) target;
        FormState form = (FormState) extraA;
        AlertDialog dialog = (AlertDialog) extraC;
        AlertDialog parent = (AlertDialog) extraB;
        Button sendButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        DialogDismisser dismiss = new DialogDismisser(parent, 1);
        String service = form.label;
        // An empty, managed or vps storage label passes; any other label yields the blocking
        // message.
        String blocked = service == null || service.isEmpty()
            || "managed".equals(service)
            || "vps".equals(service)
            ? "" : "This form uses an unsupported storage service.";
        if (!blocked.isEmpty()) {
          // A blocked form is saved as a draft first so the user's edits are kept.
          activity.saveFormDraft(form);
          new AlertDialog.Builder(activity).setTitle(activity.localize("Sending unavailable"))
              .setMessage(activity.localize(blocked))
              .setPositiveButton(activity.localize("Keep editing"), new ConfirmClickListener(dialog, 5))
              .show();
        } else if (activity.previewMode) {
          activity.showFormNotice(dialog, "Preview only. No form was sent.");
        } else if (activity.currentChat == null || activity.authSession == null || !activity.authSession.signedIn) {
          activity.showFormNotice(dialog, "Reopen this draft from its chat after signing in.");
        } else if (!form.chatId.equals(activity.currentChat.id)) {
          activity.showFormNotice(dialog, "Return to the original chat to send this draft.");
        } else if (form.options.visible || form.options.enabled) {
          // Ignored once either option flag is set.
        } else {
          // Marks the send as in progress, so later clicks fall into the ignored branch above.
          form.options.visible = true;
          MainActivity.clearFormError(dialog);
          // Session, client, chat and URL are read on the UI thread before the worker starts, so
          // the worker uses one consistent set even if the activity changes them.
          Session formSession = activity.authSession;
          BackendClient client = activity.session2;
          Conversation2 ownedChat = activity.currentChat;
          String supabaseUrl = activity.session.resolveSupabaseUrl();
          boolean supabaseMode = activity.session.isSupabase();
          DialogStillShowingCheck save = new DialogStillShowingCheck(activity, formSession, client, ownedChat,
              supabaseMode, supabaseUrl, dialog);
          FormGuard submit = new FormGuard(save);
          if (sendButton != null) {
            sendButton.setEnabled(false);
            sendButton.setText(activity.localize("Sending..."));
          }
          // The dialog cannot be cancelled and its negative button is disabled while the form is
          // being created.
          dialog.setCancelable(false);
          dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
          DeferredUiTask2 createForm = new DeferredUiTask2(activity, form, submit, formSession, supabaseUrl,
              client, ownedChat, dialog, sendButton, dismiss);
          // Creation runs off the UI thread on a named thread.
          new Thread(createForm, "dw-form-create").start();
        }
        break;
      }
      case 21: {
        MainActivity activity = (MainActivity) target;
        ChatMessage message = (ChatMessage) extraA;
        String reaction = (String) extraC;
        AlertDialog[] dialogs = (AlertDialog[]) extraB;
        // The react action receives the message and reaction, with separate runnables for the
        // other outcomes.
        activity.onMessageAction(message, "react", reaction,
            new DispatchRunnable(message, reaction, 23),
            new RouteConfigTask(1), new RouteConfigTask(1));
        // The dialog is held in an array so it can be assigned after this listener is built; a
        // null entry is skipped.
        if (dialogs[0] != null) dialogs[0].dismiss();
        break;
      }
      case 22: {
        MainActivity activity = (MainActivity) target;
        ApprovalRecord record = (ApprovalRecord) extraA;
        ImageView image = (ImageView) extraC;
        LinearLayout container = (LinearLayout) extraB;
        // The updater built with action 15 gets the record, image and container to refresh the
        // view.
        activity.joinGroup(record, new ContactListUpdater(activity, record, image, container, 15));
        break;
      }
      default: {
        // Here the activity is reached through the client's tertiary field rather than stored
        // directly.
        BackendClient client = (BackendClient) target;
        ActivityStateCheck check = (ActivityStateCheck) extraA;
        Conversation2 chat = (Conversation2) extraC;
        FormState form = (FormState) extraB;
        MainActivity activity = (MainActivity) client.tertiary;
        // Nothing opens unless the state check passes; polls get the poll dialog, and every other
        // form type gets the form builder.
        if (check.getAsBoolean()) {
          activity.showConversation(chat, false);
          if ("poll".equals(form.formType)) activity.showPollDialog(form);
          else activity.showFormBuilder(form);
        }
        break;
      }
    }
  }
}
