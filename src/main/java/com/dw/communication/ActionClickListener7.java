/*
 * Routes taps for many unrelated screens through one OnClickListener. Each constructor records an
 * actionType and packs its arguments into eight untyped slots. onClick switches on actionType,
 * casts the slots back and runs that screen's action. The actions are building or saving an
 * organisation chart, starting reply or summary generation, switching a form to its audit tab,
 * translating text, signing in, starting a join-review worker and forwarding a message. Cases 4,
 * 5, 7 and 8 move their work onto a new Thread, and the translation cases pass a callback object
 * that is given the views it works with.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.remote.BackendClient;
import chat.ChatKey;

import java.util.ArrayList;
import java.util.function.Function;
import java.util.function.UnaryOperator;

/**
 * Shared click listener; actionType selects which screen action runs and how the inputs are read.
 */
public final class ActionClickListener7 implements View.OnClickListener {
      /**
       * Chooses the onClick branch. Values 0 to 8 have their own cases. Value 9, set by the
       * organisation-save constructor, falls to default, as would any other unlisted value.
       */
      public final int actionType;
      /**
       * Untyped argument slots A to H. What each slot holds depends on actionType, and the
       * matching case casts it back. Storing the wrong kind in a slot therefore shows up only as a
       * ClassCastException when the button is tapped.
       */
      public final Object inputA;
      public final Object inputB;
      public final Object inputC;
      public final Object inputD;
      public final Object inputE;
      public final Object inputF;
      public final Object inputG;
      public final Object inputH;
      /**
       * Organisation-save dialog. It fixes actionType to 9 so the default branch runs; the slots
       * hold the drafts, gate inputs, hierarchy, name, current chart, activity, translator and
       * dialog.
       */
      public ActionClickListener7(Activity context, AlertDialog dialog, LinearLayout panel, LinearLayout companyForm, LinearLayout labelForm, ConnectionPool settings, CompanyEditHandler organisation, String organisationName, ArrayList<DraftState> drafts, ArrayList<InputField> gateInputs, ArrayList<CompanyChoice> hierarchy, Function<String, String> translator) {
          this.actionType = 9;
          this.inputA = drafts;
          this.inputB = gateInputs;
          this.inputC = hierarchy;
          this.inputD = organisationName;
          this.inputE = organisation;
          this.inputF = context;
          this.inputG = translator;
          this.inputH = dialog;
      }
      /**
       * Generic constructor where the caller picks actionType. Its parameters come in slot order
       * A, E, D, B, F, G, C, H, the same order cases 0, 2 and 8 read them. Slots A and F must be
       * KeyEvent.Callback values, such as the activities, views and dialogs those cases cast them
       * to.
       */
      public ActionClickListener7(KeyEvent.Callback inputA, Object inputE, Object inputD, Object inputB, KeyEvent.Callback inputF, Object inputG, Object inputC, Object inputH, int actionType) {
          this.actionType = actionType;
          this.inputA = inputA;
          this.inputE = inputE;
          this.inputD = inputD;
          this.inputB = inputB;
          this.inputF = inputF;
          this.inputG = inputG;
          this.inputC = inputC;
          this.inputH = inputH;
      }
      /**
       * Same slot order as the generic constructor, but typed for cases that read a MainActivity
       * from E and an EditText from A, as cases 3 and 6 do.
       */
      public ActionClickListener7(MainActivity inputE, EditText inputA, Object inputD, Object inputB, Object inputF, View inputG, Object inputC, Object inputH, int actionType) {
          this.actionType = actionType;
          this.inputE = inputE;
          this.inputA = inputA;
          this.inputD = inputD;
          this.inputB = inputB;
          this.inputF = inputF;
          this.inputG = inputG;
          this.inputC = inputC;
          this.inputH = inputH;
      }
      /**
       * Sign-in screen, actionType 4. Case 4 reads inputG as its third button and inputC as its
       * fourth, and hands all four to PublishTask in that order.
       */
      public ActionClickListener7(MainActivity activity, TextView status, Button signIn, Button register, Button google, Button restore, EditText email, EditText password) {
          this.actionType = 4;
          this.inputE = activity;
          this.inputD = status;
          this.inputB = signIn;
          this.inputF = register;
          this.inputG = google;
          this.inputC = restore;
          this.inputA = email;
          this.inputH = password;
      }
      /**
       * Join review inside a chat, actionType 5; rows go in inputB and the status text in inputF.
       */
      public ActionClickListener7(MainActivity activity, Conversation2 chat, NameRecord member, ArrayList<Object> rows, LinearLayout panel, TextView status, ImageButton approve, ImageButton reject) {
          this.actionType = 5;
          this.inputA = activity;
          this.inputE = chat;
          this.inputD = member;
          this.inputB = rows;
          this.inputC = panel;
          this.inputF = status;
          this.inputG = approve;
          this.inputH = reject;
      }
      /**
       * actionType 7 variant with no chat. Unlike action 5, it keeps rows in inputD and the status
       * in inputB, and adds a close button in inputF.
       */
      public ActionClickListener7(MainActivity activity, NameRecord member, ArrayList<Object> rows, LinearLayout panel, TextView status, ImageButton close, ImageButton approve, ImageButton reject) {
          this.actionType = 7;
          this.inputA = activity;
          this.inputE = member;
          this.inputD = rows;
          this.inputC = panel;
          this.inputB = status;
          this.inputF = close;
          this.inputG = approve;
          this.inputH = reject;
      }
      /**
       * Reply or summary trigger, actionType 1. The translator is a raw UnaryOperator, which case
       * 1 reads back as a Function.
       */
      public ActionClickListener7(String[] pendingText, Runnable refresh, TextView title, UnaryOperator translator, String titleText, String action, SummaryLookupRunner assistant, TaskHelper assistantContext) {
          this.actionType = 1;
          this.inputA = pendingText;
          this.inputE = refresh;
          this.inputB = title;
          this.inputF = translator;
          this.inputD = titleText;
          this.inputG = action;
          this.inputC = assistant;
          this.inputH = assistantContext;
      }
      @Override
      public void onClick(View view) {
          // Every case ends in return, so none falls through. The default label sits before case 7
          // in the text, but it runs only when no case label matches.
          switch (this.actionType) {
              case 0: {
                  EditText input = (EditText) this.inputA;
                  CompanyEditHandler organisation = (CompanyEditHandler) this.inputE;
                  String organisationName = (String) this.inputD;
                  // A one-element array, so whoever holds the same array sees the newly built
                  // draft after this listener returns.
                  SecureStore[] draftRef = (SecureStore[]) this.inputB;
                  Activity activity = (Activity) this.inputF;
                  Function translator = (Function) this.inputG;
                  LinearLayout panel = (LinearLayout) this.inputC;
                  EditText[] dialogRef = (EditText[]) this.inputH;
                  try {
                      // The draft is built, stored in draftRef[0] and only then rendered. If
                      // building throws IllegalArgumentException, the assignment never happens:
                      // draftRef keeps its old draft and the panel's visibility is left as it was.
                      // A null editor text is passed on as an empty string.
                      CommunicatorUtils.renderFormDraft(
                          activity,
                          translator,
                          panel,
                          draftRef[0] = FormDraftBuilder.draftForm(organisation, input.getText() != null ? input.getText().toString() : "", organisationName),
                          dialogRef);
                      panel.setVisibility(View.VISIBLE);
                  } catch (IllegalArgumentException exception) {
                      Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_LONG).show();
                  }
                  return;
              }
              case 1: {
                  String[] pendingText = (String[]) this.inputA;
                  Runnable refresh = (Runnable) this.inputE;
                  TextView title = (TextView) this.inputB;
                  Function translator = (UnaryOperator) this.inputF;
                  String titleText = (String) this.inputD;
                  String action = (String) this.inputG;
                  SummaryLookupRunner assistant = (SummaryLookupRunner) this.inputC;
                  TaskHelper assistantContext = (TaskHelper) this.inputH;
                  // pendingText is cleared before refresh runs, so the array already holds the
                  // empty string during the refresh.
                  pendingText[0] = "";
                  refresh.run();
                  title.setText((CharSequence) translator.apply(titleText));
                  // Only the exact label "Suggest a reply" asks for a reply; any other action,
                  // including null, starts a summary.
                  if ("Suggest a reply".equals(action)) {
                      assistant.startGeneration(assistantContext, "reply");
                  } else {
                      assistant.startGeneration(assistantContext, "summary");
                  }
                  return;
              }
              case 2: {
                  MainActivity activity = (MainActivity) this.inputA;
                  // The form builder's scoring: its mode and its "Lock after submitting" box.
                  FormState filter = (FormState) this.inputE;
                  CheckBox option = (CheckBox) this.inputD;
                  Button firstTab = (Button) this.inputB;
                  Button secondTab = (Button) this.inputF;
                  Button thirdTab = (Button) this.inputG;
                  Button auditTab = (Button) this.inputC;
                  Runnable refresh = (Runnable) this.inputH;
                  // Audit mode turns the lock option off in both the checkbox and filter.locked,
                  // so the view and the state agree before refresh runs.
                  filter.borderStyle = "audit";
                  option.setChecked(false);
                  filter.locked = false;
                  // Exactly one of the four tabs ends up selected: the audit tab.
                  activity.setButtonSelected(firstTab, false);
                  activity.setButtonSelected(secondTab, false);
                  activity.setButtonSelected(thirdTab, false);
                  activity.setButtonSelected(auditTab, true);
                  refresh.run();
                  return;
              }
              case 3: {
                  MainActivity activity = (MainActivity) this.inputE;
                  EditText input = (EditText) this.inputA;
                  String[] originalText = (String[]) this.inputD;
                  String[] languageRef = (String[]) this.inputB;
                  String[] translationRef = (String[]) this.inputF;
                  TextView status = (TextView) this.inputG;
                  Conversation2 chat = (Conversation2) this.inputC;
                  String[] resultRef = (String[]) this.inputH;
                  // Blank input leaves every reference array untouched. The stored original is
                  // trimmed, but the untrimmed value is what gets checked and translated.
                  String value = input.getText().toString();
                  if (value.trim().isEmpty()) {
                      return;
                  }
                  String targetLanguage = activity.chatLanguage(activity.currentChat);
                  originalText[0] = value.trim();
                  languageRef[0] = targetLanguage;
                  // Cleared before either branch, so an older translation never survives a new
                  // attempt, including when no request is sent.
                  translationRef[0] = "";
                  // With source "Auto" and text already in the chat's language, no request is made
                  // and only the status line changes.
                  if (TranslationEngine.matchesLanguage(value, "Auto", targetLanguage)) {
                      status.setText("Already in ".concat(targetLanguage));
                      status.setVisibility(View.VISIBLE);
                  } else {
                      activity.showStatus(status, "Translating...");
                      status.setVisibility(View.VISIBLE);
                      // The recent chat context is sent along with the text. The callback is given
                      // the status view, translationRef, resultRef and the target language.
                      activity.translationManager.translateText(value, "Auto", targetLanguage,
                          MainActivity.buildRecentContext(chat, null), true,
                          new UploadRequest(activity, status, translationRef, resultRef, targetLanguage));
                  }
                  return;
              }
              case 4: {
                  MainActivity activity = (MainActivity) this.inputE;
                  TextView status = (TextView) this.inputD;
                  Button signIn = (Button) this.inputB;
                  Button register = (Button) this.inputF;
                  Button reset = (Button) this.inputG;
                  Button googleButton = (Button) this.inputC;
                  EditText emailInput = (EditText) this.inputA;
                  EditText password = (EditText) this.inputH;
                  status.setText("Signing in...");
                  status.setTextColor(activity.mutedColor);
                  // All four buttons are disabled before the background thread starts, so a second
                  // tap cannot start another sign-in. PublishTask receives the buttons.
                  signIn.setEnabled(false);
                  register.setEnabled(false);
                  reset.setEnabled(false);
                  googleButton.setEnabled(false);
                  // Both fields are read on the UI thread before the worker starts; the password
                  // view itself is also passed along.
                  String email = emailInput.getText().toString();
                  String code = password.getText().toString();
                  new Thread(new PublishTask(activity, email, code, password, status, signIn, register, reset, googleButton)).start();
                  return;
              }
              case 5: {
                  MainActivity activity = (MainActivity) this.inputA;
                  Conversation2 chat = (Conversation2) this.inputE;
                  NameRecord member = (NameRecord) this.inputD;
                  ArrayList rows = (ArrayList) this.inputB;
                  LinearLayout panel = (LinearLayout) this.inputC;
                  TextView status = (TextView) this.inputF;
                  ImageButton approve = (ImageButton) this.inputG;
                  ImageButton reject = (ImageButton) this.inputH;
                  // Disabling both buttons before the thread starts means another tap cannot start
                  // a second review thread.
                  approve.setEnabled(false);
                  reject.setEnabled(false);
                  // The session reference is captured at tap time, so the worker keeps this one
                  // even if activeSession is reassigned later.
                  Session session = activity.activeSession;
                  new Thread(new ChatViewUpdater(activity, member, true, session, approve, reject, rows, chat, panel, status), "dw-company-review-join").start();
                  return;
              }
              case 6: {
                  MainActivity activity = (MainActivity) this.inputE;
                  EditText inputText = (EditText) this.inputA;
                  Button trigger = (Button) this.inputD;
                  TextView result = (TextView) this.inputB;
                  Spinner sourceLanguageSelector = (Spinner) this.inputF;
                  Spinner targetLanguageSelector = (Spinner) this.inputG;
                  String[] currentMessage = (String[]) this.inputC;
                  Button resetButton = (Button) this.inputH;
                  // If the text is empty after trimming, the field shows a localized error and the
                  // trigger stays enabled.
                  String text = inputText.getText().toString().trim();
                  if (text.isEmpty()) {
                      inputText.setError(activity.localize("Enter a message"));
                      return;
                  }
                  // The trigger is disabled for the request; PlaceSelectionCallback receives it
                  // along with both spinners, the reset button and the trimmed text.
                  trigger.setEnabled(false);
                  activity.showStatus(result, "Translating...");
                  // String.valueOf turns a missing selection into the text "null" instead of
                  // throwing.
                  String sourceLanguage = String.valueOf(sourceLanguageSelector.getSelectedItem());
                  String targetLanguage = String.valueOf(targetLanguageSelector.getSelectedItem());
                  // Unlike case 3, no recent-chat context is sent: the context argument is an
                  // empty string.
                  activity.translationManager.translateText(text, sourceLanguage, targetLanguage, "", true,
                      new PlaceSelectionCallback(activity, result, currentMessage, resetButton, sourceLanguageSelector, targetLanguageSelector, text, trigger));
                  return;
              }
              case 8: {
                  MainActivity activity = (MainActivity) this.inputA;
                  ChatKey key = (ChatKey) this.inputE;
                  boolean[] selected = (boolean[]) this.inputD;
                  ArrayList chats = (ArrayList) this.inputB;
                  AlertDialog dialog = (AlertDialog) this.inputF;
                  BackendClient client = (BackendClient) this.inputG;
                  ChatMessage message = (ChatMessage) this.inputC;
                  Session session = (Session) this.inputH;
                  // An incomplete key stops the forward silently, without a toast.
                  if (!MainActivity.isComplete(key)) {
                      return;
                  }
                    ArrayList<Conversation2> targetChats = new ArrayList<>();
                    // selected[i] marks chats.get(i); for example, {true, false, true} forwards to
                    // chats 0 and 2.
                    for (int index = 0; index < selected.length; index++) {
                        if (selected[index]) {
                            targetChats.add((Conversation2) chats.get(index));
                        }
                    }
                    // Returning here keeps the dialog open with its positive button enabled, so
                    // the user can still pick a chat.
                    if (targetChats.isEmpty()) {
                          Toast.makeText(activity, "Choose at least one chat.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                  // The positive button is disabled only once there is something to forward, so a
                  // repeated tap cannot start a second forward thread. The dialog itself is handed
                  // to the worker.
                  dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                  Toast.makeText(activity, "Forwarding...", Toast.LENGTH_SHORT).show();
                    new Thread(new MainActivityTask(activity, key, client, message, targetChats, session, dialog), "dw-message-forward").start();
                  return;
              }
              default: {
                  ArrayList<DraftState> drafts = (ArrayList<DraftState>) this.inputA;
                  ArrayList<InputField> gateInputs = (ArrayList<InputField>) this.inputB;
                  ArrayList<CompanyChoice> hierarchy = (ArrayList<CompanyChoice>) this.inputC;
                  String organisationName = (String) this.inputD;
                  CompanyEditHandler organisation = (CompanyEditHandler) this.inputE;
                  Activity activity = (Activity) this.inputF;
                  Function translator = (Function) this.inputG;
                  AlertDialog dialog = (AlertDialog) this.inputH;
                  try {
                      // Each draft's title and each gate's value are first copied from their
                      // editors, skipping entries that have no editor.
                      for (DraftState binding : drafts) {
                          if (binding.inputField != null) {
                              binding.title = ChatUtils.textOf(binding.inputField);
                          }
                      }
                          for (InputField gate : gateInputs) {
                              if (gate.input != null) {
                                  gate.value = ChatUtils.textOf(gate.input);
                              }
                          }
                          // A draft is kept when its editor text is null or non-blank, or when it
                          // already has draft text. For example, an editor holding only spaces
                          // with an empty draftText is dropped.
                          ArrayList bindings = new ArrayList();
                          for (DraftState binding : drafts) {
                              if (binding.inputField.getText() == null || !binding.inputField.getText().toString().trim().isEmpty() || !binding.draftText.isEmpty()) {
                                  bindings.add(new SanitizedTriple(binding.chatKey, ChatUtils.textOf(binding.inputField), binding.draftText));
                              }
                          }
                          // Gates follow the same rule using their options list: kept when the
                          // text is null or non-empty, or when options is non-empty.
                          ArrayList gates = new ArrayList();
                          for (InputField gate : gateInputs) {
                              if (gate.input.getText() == null || !ChatUtils.textOf(gate.input).isEmpty() || !gate.options.isEmpty()) {
                                  gates.add(new ConfigRecord(gate.label, ChatUtils.textOf(gate.input), gate.options));
                              }
                          }
                          // Employees are copied field by field into new CompanyChoice objects
                          // instead of reusing the originals.
                          ArrayList employees = new ArrayList();
                          for (CompanyChoice employee : hierarchy) {
                              employees.add(new CompanyChoice(employee.id, employee.displayName, employee.departmentId, employee.managerId, employee.roleIds));
                          }
                          // Each save raises the version by one; for example, version 3 is saved
                          // as 4.
                          CompanyEditHandler result = new CompanyEditHandler(organisationName,
                              organisation.version + 1, bindings, gates, employees);
                          // Validation runs before anything is written. If it throws
                          // IllegalArgumentException, nothing is saved, the message appears as a
                          // long toast and the dialog stays open.
                          CommunicatorUtils.validateOrgChart(result);
                          // The chart is stored as JSON text under its groupId in the private
                          // eagle_org_hierarchy preferences, so saving again with the same groupId
                          // replaces the earlier entry. apply() writes in the background.
                          activity.getSharedPreferences("eagle_org_hierarchy", Context.MODE_PRIVATE).edit()
                              .putString((String) result.groupId, CommunicatorUtils.orgChartToJson(result).toString())
                              .apply();
                          Toast.makeText(activity, (CharSequence) translator.apply("Organisation saved."), Toast.LENGTH_SHORT).show();
                          dialog.dismiss();
                  } catch (IllegalArgumentException error) {
                      Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
                  }
                  return;
              }
              case 7: {
                  MainActivity activity = (MainActivity) this.inputA;
                  NameRecord member = (NameRecord) this.inputE;
                  ArrayList rows = (ArrayList) this.inputD;
                  LinearLayout panel = (LinearLayout) this.inputC;
                  TextView status = (TextView) this.inputB;
                  ImageButton close = (ImageButton) this.inputF;
                  ImageButton approve = (ImageButton) this.inputG;
                  ImageButton reject = (ImageButton) this.inputH;
                  // As in case 5, the buttons are disabled first; this worker also gets the close
                  // button and no chat.
                  approve.setEnabled(false);
                  reject.setEnabled(false);
                  Session session = activity.activeSession;
                  new Thread(new ChatViewUpdater(activity, member, true, session, approve, reject, rows, panel, status, close), "dw-company-admin-review-join").start();
                  return;
              }
          }
      }
  }
