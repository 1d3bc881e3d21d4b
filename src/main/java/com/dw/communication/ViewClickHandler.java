/*
 * Handles clicks for many screens, with kind choosing both the action and the types that the two
 * stored objects are cast to. Each case reads its screen or owner from view and its argument from
 * chat. A handler built with a mismatched pair fails with ClassCastException only when it is
 * clicked. Actions include previewing imported member rows, company create and join requests,
 * opening a space group, pack and voice downloads, toggling a section, tab and dialog navigation,
 * onboarding steps, and handing a value to a Consumer.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

/** Click listener shared by several screens; {@code kind} selects the action. */
public final class ViewClickHandler implements View.OnClickListener {
    public final int kind;
    /**
     * Holds the screen or owner for most kinds, and a Consumer for kind 17 and the default.
     */
    public final Object view;
    public final Object chat;

    public ViewClickHandler(Object view, Object chat, int kind) {
        this.kind = kind;
        this.view = view;
        this.chat = chat;
    }

    /**
     * The parameter named view is the clicked View and shadows the field, so this.view is the
     * stored owner, while plain view (used in kind 5) is the button.
     */
    @Override public final void onClick(View view) {
        switch (kind) {
            // Rebuilds the preview from scratch on each click. A null input text is parsed as "",
            // the preview is kept on the activity, and the results layout is cleared before the
            // title, counts and rows are added.
            case 0: {
                CompanyAddMembersActivity activity = (CompanyAddMembersActivity) this.view;
                EditText input = (EditText) chat;
                MemberImportPreview preview = JsonUtils.parseImportRows(
                        input.getText() == null ? "" : input.getText().toString());
                activity.importPreview = preview;
                activity.bulkResultsLayout.removeAllViews();
                activity.bulkResultsLayout.addView(JsonUtils.createSectionTitle(activity, (String) preview.title));
                activity.bulkResultsLayout.addView(JsonUtils.createBodyText(activity,
                        preview.readyCount + " ready, " + preview.attentionCount + " need attention."));
                int shown = 0;
                for (MemberImportRow row : (ArrayList<MemberImportRow>) preview.rows) {
                    // The notice appears only when a 41st row exists. With exactly 40 rows the
                    // loop ends after adding all of them and shows no notice.
                    if (shown >= 40) {
                        activity.bulkResultsLayout.addView(JsonUtils.createBodyText(activity, "Showing the first 40 rows."));
                        break;
                    }
                    String prefix = row.prefix;
                    String note = row.note;
                    // The prefix part (built with a0.j_2.n) is added only for a non-empty prefix,
                    // and the note only for a non-empty note after an em dash. A row with name
                    // "Ana" and both empty gives just "Ana".
                    String line = new StringBuilder()
                            .append(prefix.isEmpty() ? "" : a0.j_2.n(new StringBuilder(), row.prefix, " \u00b7 "))
                            .append(row.name)
                            .append(note.isEmpty() ? "" : " \u2014 ".concat(note))
                            .toString();
                    activity.bulkResultsLayout.addView(JsonUtils.createBodyText(activity, line));
                    shown++;
                }
                return;
            }
            case 1: {
                CompanyChooserActivity activity = (CompanyChooserActivity) this.view;
                EditText input = (EditText) chat;
                // Only IllegalArgumentException is caught and shown as a toast. The screen then
                // stays open so the text can be corrected, and finish runs only after a successful
                // parse and selection.
                try {
                    CompanyChoice membership = AppPrefs.parseCompanyRequest(
                            input.getText() != null ? input.getText().toString() : "");
                    activity.onChoiceSelected(membership);
                    Toast.makeText(activity,
                            ((String) membership.companyName)
                                    .concat(" is waiting for Super admin approval. You will be its admin once it is approved."),
                            Toast.LENGTH_LONG).show();
                    activity.finish();
                } catch (IllegalArgumentException e) {
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 2: {
                CompanyChooserActivity activity = (CompanyChooserActivity) this.view;
                StringPair pair = (StringPair) chat;
                String name = pair.second;
                String id = pair.first;
                // An empty id means no company was picked. The toast is shown and nothing is
                // recorded.
                if (id.isEmpty()) {
                    Toast.makeText(activity, "Choose a company to join.", Toast.LENGTH_LONG).show();
                    return;
                }
                // A join is recorded as a member choice with the pending_approval status before
                // the screen closes.
                activity.onChoiceSelected(new CompanyChoice(id, 1, name, "member", "pending_approval"));
                Toast.makeText(activity, "Your request to join " + name + " is waiting for an admin to approve it.",
                        Toast.LENGTH_LONG).show();
                activity.finish();
                return;
            }
            case 3: {
                SpaceView panel = (SpaceView) this.view;
                String text = (String) chat;
                // Clicks during a load are dropped, as are clicks when ensureActive returns false.
                if (panel.ensureActive() && !panel.loading) {
                    panel.showGroup(text);
                }
                return;
            }
            case 4: {
                JatayuSettingsActivity activity = (JatayuSettingsActivity) this.view;
                ChatTarget target = (ChatTarget) chat;
                String type = target.type;
                String id = target.id;
                // Chat and forms start their pack download. Translation relaunches this screen with the
                // same intent and downloads the first pack. Other types only show a toast.
                if (!"chat".equals(type) && !"forms".equals(type)) {
                    if ("translation".equals(type)) {
                        activity.startActivity(activity.getIntent().setClass(activity, JatayuSettingsActivity.class));
                        Toast.makeText(activity,
                                "Translation packs download from this screen. Open the pack and keep this window open.",
                                Toast.LENGTH_LONG).show();
                        // Any exception from creating the manager or starting the download becomes
                        // a toast. The relaunch and the first toast have already happened by then.
                        try {
                            ModelManager manager = new ModelManager(activity, new app.remote.BackendClient(activity, 6));
                            ArrayList packs = JatayuSettingsActivity.translationModelsFor(id);
                            // Only the first pack of the list is downloaded; an empty list starts
                            // nothing.
                            if (!packs.isEmpty()) {
                                manager.downloadModel((ModelSpec) packs.get(0), new app.bridge.MultiHandler(activity, 7));
                            }
                        } catch (Exception e) {
                            Toast.makeText(activity, "Translation packs could not start downloading.",
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity,
                                "Speech transcription downloads the first time you transcribe a voice note.",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    activity.startDownload(JsonUtils.findPack(id));
                }
                return;
            }
            case 5: {
                LinearLayout section = (LinearLayout) this.view;
                UnaryOperator label = (UnaryOperator) chat;
                // Any visibility other than VISIBLE counts as hidden. Example: a GONE section
                // becomes VISIBLE, and the button gets label.apply("Less").
                boolean expand = section.getVisibility() != View.VISIBLE;
                section.setVisibility(expand ? View.VISIBLE : View.GONE);
                ((Button) view).setText((CharSequence) label.apply(expand ? "Less" : "More"));
                return;
            }
            case 6: {
                SummaryLookupRunner runner = (SummaryLookupRunner) this.view;
                String first = ((String[]) chat)[0];
                // Always shows the unavailable message, passed through the runner's formatter, and
                // starts no lookup.
                Toast.makeText(runner.activity,
                        (CharSequence) runner.formatter.apply("Draft with Jatayu is not available right now."),
                        Toast.LENGTH_LONG).show();
                return;
            }
            case 7: {
                MainActivity activity = (MainActivity) this.view;
                ReleaseInfo language = (ReleaseInfo) chat;
                // Routes from English to language.version and keeps only the packs that are not
                // installed.
                List packs = ModelManager.routeModels("English", language.version);
                ArrayList missing = new ArrayList<>();
                for (ModelSpec pack : (List<ModelSpec>) packs) {
                    if (!activity.packManager.isInstalled(pack)) {
                        missing.add(pack);
                    }
                }
                // With nothing missing, a short toast pairs language.url with "Ready" and nothing
                // is downloaded.
                if (missing.isEmpty()) {
                    Toast.makeText(activity, language.url + "  \u00b7  " + activity.localize("Ready"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    AttachmentPreparer install = new AttachmentPreparer(activity, missing, (Object) language.url, 25);
                    // On a metered network, the install waits for the user's confirmation unless
                    // translation over mobile data is allowed; otherwise it runs at once.
                    if (activity.packManager.isMeteredNetwork() && !activity.settings.isTranslationOverMobileData()) {
                        activity.confirmMeteredDownload(install);
                    } else {
                        install.run();
                    }
                }
                return;
            }
            case 8: ((MainActivity) this.view).showQuickRepliesDialog(
                    (EditText) this.chat); return;
            case 9: {
                MainActivity activity = (MainActivity) this.view;
                ModelPack voice = (ModelPack) chat;
                AppStore services = activity.api;
                // With no api store, the click does nothing.
                if (services != null) {
                    String voiceId = voice.id;
                    BackupTask manager = services.voiceModels;
                    ImportOptions status = manager.buildStatus(voice);
                    androidx.fragment.app.a_2 queue = LocalVoiceDownloadService.readQueueState(activity);
                    boolean active = queue.c;
                    // The pause branch is taken when status.ongoing is set, or when active is set
                    // and voiceId equals the value in queue.d. Otherwise the voice is checked
                    // against the queue, then offered for removal when status.allowUpload is set,
                    // and otherwise downloaded.
                    if (!status.ongoing && (!active || voiceId == null || !voiceId.equals((String) queue.d))) {
                        if (active && voiceId != null && ((LinkedHashSet) queue.e).contains(voiceId)) {
                            a0.j_2.x(activity, "This voice is already queued.", activity, 0);
                        } else if (status.allowUpload) {
                            new AlertDialog.Builder(activity).setTitle(activity.localize("Remove this voice?"))
                                    .setMessage(Localizer.translate(voice.repository, activity.settings.getInterfaceLanguage())
                                            + "  \u00b7  " + voice.quality + "  \u00b7  " + voice.sizeLabel())
                                    .setNegativeButton(activity.localize("Cancel"), null)
                                    .setPositiveButton(activity.localize("Remove"),
                                            new DialogClickHandler4(activity, manager, voice, 10)).show();
                        } else {
                            // The download runnable is wrapped in another DispatchRunnable (kind
                            // 15) before it goes to the metered-network confirmation.
                            DispatchRunnable download = new DispatchRunnable(activity, voice, 14);
                            if (manager.isMeteredNetwork() && !activity.settings.isTranslationOverMobileData()) {
                                activity.confirmMeteredDownload(new DispatchRunnable(activity, download, 15));
                            } else {
                                download.run();
                            }
                        }
                    } else {
                        // The voice is already downloading: pause it instead.
                        manager.pauseDownload();
                        Intent intent = new Intent(activity.getApplicationContext(), LocalVoiceDownloadService.class)
                                .setAction("com.dw.communication.PAUSE_LOCAL_VOICES");
                        try {
                            // startService can throw IllegalStateException when the app may not
                            // start background services. The failure is ignored, and the manager
                            // has already been paused by then.
                            activity.getApplicationContext().startService(intent);
                        } catch (RuntimeException ignored) {
                        }
                    }
                }
                return;
            }
            case 10: {
                MainActivity activity = (MainActivity) this.view;
                DeferredUiTask2 entry = (DeferredUiTask2) chat;
                VoiceModelManager2 voiceAi = activity.api.cloneStore;
                // Three outcomes: a running download is paused, a ready model is offered for
                // removal, and otherwise the download starts, going through the metered-network
                // confirmation when mobile data is not allowed for translation.
                if (voiceAi.downloading) {
                    voiceAi.pauseDownload();
                } else if (voiceAi.isModelReady()) {
                    new AlertDialog.Builder(activity).setTitle(activity.localize("Remove voice AI?"))
                            .setMessage(activity.localize("Your recorded voice stays on this phone. My voice will remain unavailable until this download is restored."))
                            .setNegativeButton(activity.localize("Cancel"), null)
                            .setPositiveButton(activity.localize("Remove"),
                                    new DialogClickHandler4(activity, voiceAi, entry, 13)).show();
                } else {
                    DispatchRunnable download = new DispatchRunnable(activity, voiceAi, 17);
                    if (voiceAi.isMeteredNetwork() && !activity.settings.isTranslationOverMobileData()) {
                        activity.confirmMeteredDownload(download);
                    } else {
                        download.run();
                    }
                }
                return;
            }
            case 11: {
                MainActivity activity = (MainActivity) this.view;
                Dialog dialog = (AlertDialog) chat;
                // The dialog closes before the session and network checks, so it is gone in both
                // outcomes.
                dialog.dismiss();
                Session session = activity.activeSession;
                // The pack list loads on a separate named thread, only when signed in and online;
                // otherwise the user is told to sign in.
                if (session != null && session.signedIn && activity.network.isOnline()) {
                    Toast.makeText(activity, "Loading Northwind language packs...", Toast.LENGTH_SHORT).show();
                    Session current = activity.activeSession;
                    new Thread(new MainActivityTask5(activity, current, 4), "eagle-cloud-pack-list").start();
                } else {
                    Toast.makeText(activity, "Sign in to download Northwind language packs.",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 12: {
                MainActivity activity = (MainActivity) this.view;
                ListTab tab = (ListTab) chat;
                Dialog tabDialog = activity.tabDialog;
                // The tab dialog may not be showing, so it is dismissed only when present, before
                // the tab opens.
                if (tabDialog != null) {
                    tabDialog.dismiss();
                }
                activity.openListTab(tab);
                return;
            }
            case 13: ((MainActivity) this.view).showCallOptionsDialog(
                    ((MainActivity) this.view).findMemberFor((CallEvent) this.chat)); return;
            case 14: {
                GrammarDialog grammar = (GrammarDialog) this.view;
                Activity activity = (Activity) chat;
                DownloadState state = grammar.state;
                // A DOWNLOADING state also shows the download prompt; startCheck(false) runs only
                // for the other states.
                if (state != DownloadState.DOWNLOADABLE && state != DownloadState.DOWNLOADING) {
                    grammar.startCheck(false);
                } else {
                    new AlertDialog.Builder(activity).setTitle("Download and enable grammar?")
                            .setMessage("Android will download the model separately using this connection. Wi-Fi is recommended.")
                            .setNegativeButton("Cancel", null)
                            .setPositiveButton("Download", new DialogCloseListener(grammar, 1)).show();
                }
                return;
            }
            case 15: {
                OnboardingActivity activity = (OnboardingActivity) this.view;
                // The selection is saved before moving on, so the next step can read it.
                Profiles.saveSelection(activity, (String) chat);
                activity.nextStep();
                return;
            }
            case 16: {
                OnboardingActivity activity = (OnboardingActivity) this.view;
                Session session = (Session) chat;
                // The discoverable flag maps to the "everyone" or "hidden" value sent in the
                // visibility request.
                AppPrefs.runRequest(activity,
                        Profiles.visibilityRequest(activity, session.discoverable ? "everyone" : "hidden"),
                        new ActivityCallback(activity, 16));
                return;
            }
            case 17: {
                Consumer callback = (Consumer) this.view;
                ReleaseInfo language = (ReleaseInfo) chat;
                callback.accept(language.checksum);
                return;
            }
            // Any kind not listed above, including out-of-range values, passes chat to the
            // Consumer as a Region.
            default: {
                Consumer callback = (Consumer) this.view;
                Region region = (Region) chat;
                callback.accept(region);
                return;
            }
        }
    }
}
