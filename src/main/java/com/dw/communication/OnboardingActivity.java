package com.dw.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.List;

import app.bridge.TaskRunner;
import app.remote.BackendClient;

/**
 * First-time setup in eight steps: welcome, interface and reading language, the languages of the
 * people you talk to, phone translation and offline downloads, alerts, call and sharing
 * permissions, a quick guide, and the start. Started for a result; RESULT_OK means setup is done
 * or was put off. With the "replay" extra it only replays the steps and changes nothing on close.
 */
public final class OnboardingActivity extends BaseActivity {
    public static final int stepCount = 8;
    /** Page background of every step. */
    public static final int surfaceColor = Color.rgb(247, 250, 252);

    public BackendClient settingsStore;
    public boolean replayMode;
    public int currentStep;
    public boolean transitionRunning;
    public LinearLayout contentContainer;
    public Button backButton;
    public Button nextButton;
    public View introImage;
    public IntroPager pager;
    public int currentPage;
    public String primaryLanguage = "English";
    public String interfaceLanguage = "en";
    public Region readingLanguage = Region.ENGLISH;
    public Region teamLanguage = Region.ENGLISH;
    public final LinkedHashSet<String> selectedTeamLanguages = new LinkedHashSet<>();
    public boolean onDeviceTranslation;
    public boolean mlKitFallback;
    public boolean inlineTranslation;
    public boolean allowMobileData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replayMode = getIntent() != null && getIntent().getBooleanExtra("replay", false);
        settingsStore = new BackendClient(this, 6);
        SharedPreferences prefs = (SharedPreferences) settingsStore.preferences;
        primaryLanguage = settingsStore.getTranslationLanguage();
        interfaceLanguage = settingsStore.getInterfaceLanguage();
        ReleaseInfo own = LanguageCatalog2.findByName(primaryLanguage);
        readingLanguage = own == null ? Region.ENGLISH : own.channel;
        teamLanguage = readingLanguage;
        for (String language : prefs.getString("counterpart_languages_v1", "").split(",")) {
            if (!language.trim().isEmpty()) selectedTeamLanguages.add(language.trim());
        }
        onDeviceTranslation = settingsStore.isOnDeviceTranslationEnabled();
        mlKitFallback = settingsStore.isMlKitFallbackEnabled();
        inlineTranslation = prefs.getBoolean("inline_translation", false);
        allowMobileData = settingsStore.isTranslationOverMobileData();
        if (savedInstanceState != null) currentStep = savedInstanceState.getInt("step", 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(surfaceColor);
        root.setOnApplyWindowInsetsListener(new InsetsPaddingListener3(0, 0, 0, 0, 1));
        ScrollView scroll = new ScrollView(this);
        scroll.setOnScrollChangeListener(new ParallaxScrollListener(this));
        contentContainer = new LinearLayout(this);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setPadding(dp(24), dp(24), dp(24), dp(24));
        scroll.addView(contentContainer);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(12), dp(8), dp(12), dp(12));
        backButton = new Button(this);
        backButton.setAllCaps(false);
        backButton.setOnClickListener(new OnboardingClickListener(this, 1));
        bar.addView(backButton);
        Button skip = new Button(this);
        skip.setAllCaps(false);
        skip.setText(localize(replayMode ? "Skip tutorial" : "Skip for now"));
        skip.setOnClickListener(new OnboardingClickListener(this, 3));
        bar.addView(skip, new LinearLayout.LayoutParams(0, -2, 1));
        nextButton = new Button(this);
        nextButton.setAllCaps(false);
        bar.addView(nextButton);
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
        renderStep();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("step", currentStep);
    }

    @Override
    public void onBackPressed() {
        if (currentStep > 0) moveStep(-1); else showSkipDialog();
    }

    public String localize(String text) {
        return Localizer.translate(text, interfaceLanguage);
    }

    public int dp(int value) {
        return UiStyles.dp(this, value);
    }

    /** The language's code in the catalog, or null when it has none (the interface stays). */
    public static String languageCode(String language) {
        ReleaseInfo entry = LanguageCatalog2.findByName(language);
        return entry == null ? null : entry.checksum;
    }

    public static String formatSize(long bytes) {
        return CommunicatorUtils.formatBytes(bytes);
    }

    public void nextStep() {
        moveStep(1);
    }

    /** Moves by delta steps within 0..7; navigation stays off until the new step has faded in. */
    public void moveStep(int delta) {
        int target = Math.max(0, Math.min(stepCount - 1, currentStep + delta));
        if (transitionRunning || target == currentStep) return;
        currentStep = target;
        transitionRunning = true;
        backButton.setEnabled(false);
        nextButton.setEnabled(false);
        renderStep();
        contentContainer.setAlpha(0f);
        contentContainer.animate().alpha(1f).setDuration(220L).withEndAction(new PermissionRequester(this, 5)).start();
    }

    public void renderStep() {
        contentContainer.removeAllViews();
        introImage = null;
        pager = null;
        backButton.setText(localize("Back"));
        backButton.setVisibility(currentStep == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setText(localize(currentStep == 0 ? "Begin" : currentStep == stepCount - 1 ? "Start messaging" : "Next"));
        // The last step closes through the same path as skipping there.
        nextButton.setOnClickListener(new OnboardingClickListener(this, currentStep == stepCount - 1 ? 3 : 2));
        switch (currentStep) {
            case 0: {
                ImageView image = new ImageView(this);
                image.setImageResource(R.drawable.dw_eagle_mark);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dp(96), dp(96));
                imageParams.gravity = Gravity.CENTER_HORIZONTAL;
                contentContainer.addView(image, imageParams);
                introImage = image;
                addHeader("SETUP", "Communication, understood",
                        "Messages, live speech and calls in the language each person chooses.");
                pager = new IntroPager(this);
                String[][] slides = {
                        {"A translated conversation", "Search by name, email or @nickname, then keep the original and translation together."},
                        {"Two people, two languages", "The translator listens continuously and remembers the speaker and subtitle languages."},
                        {"Calls with live subtitles", "Choose the speaker language before or during a call. The other person receives the mirrored language pair."},
                        {"Private AI on your phone", "Downloaded translation and neural voices run locally. My voice is used only when its cloned engine is verified."},
                        {"Polls, forms and settings", "Open + in a chat for files, location, polls, forms and quizzes. Results remain reusable."}};
                for (String[] slide : slides) {
                    LinearLayout page = new LinearLayout(this);
                    page.setOrientation(LinearLayout.VERTICAL);
                    page.setPadding(dp(16), dp(16), dp(16), dp(16));
                    page.setBackground(UiStyles.createRoundedDrawable(this, -1, 16, 1, UiStyles.dividerColor));
                    page.addView(UiStyles.createLabel(this, localize(slide[0]), 17, UiStyles.textColor, 1));
                    TextView text = UiStyles.createLabel(this, localize(slide[1]), 14, UiStyles.mutedTextColor, 0);
                    text.setPadding(0, dp(6), 0, 0);
                    page.addView(text);
                    pager.addView(page, new FrameLayout.LayoutParams(-1, -2));
                }
                // A tap shows the next slide, wrapping after the last.
                pager.setOnClickListener(view -> {
                    currentPage = (currentPage + 1) % slides.length;
                    view.post(new TaskRunner(this, 14));
                });
                LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(-1, -2);
                pagerParams.topMargin = dp(20);
                contentContainer.addView(pager, pagerParams);
                pager.showPage(currentPage % slides.length);
                return;
            }
            case 1: {
                addHeader("YOUR INTERFACE", "Choose how DW speaks to you",
                        "The full interface changes to your selection. You can change it later in Me.");
                addRegionTabs(readingLanguage, new OnboardingSelectionConsumer(this, 2));
                for (ReleaseInfo language : (List<ReleaseInfo>) LanguageCatalog2.languages) {
                    if (language.channel != readingLanguage) continue;
                    addChoice(language.version + " · " + language.url,
                            language.version.equalsIgnoreCase(primaryLanguage),
                            new SelectionClick(new OnboardingSelectionConsumer(this, 3), language.version));
                }
                addSwitch("Translate messages inline", "Show your language directly below the original",
                        inlineTranslation).setOnCheckedChangeListener(new CheckedChangeListener(this, 3));
                return;
            }
            case 2: {
                addHeader("TRANSLATE MESSAGES TO", "Choose the languages you want to use",
                        "Set the interface first, then choose the language used for inline translation.");
                addRegionTabs(teamLanguage, new OnboardingSelectionConsumer(this, 0));
                for (ReleaseInfo language : (List<ReleaseInfo>) LanguageCatalog2.languages) {
                    // Your own language is never a counterpart.
                    if (language.channel != teamLanguage || language.version.equalsIgnoreCase(primaryLanguage)) continue;
                    addChoice(language.version + " · " + language.url,
                            selectedTeamLanguages.contains(language.version),
                            new SelectionClick(new OnboardingSelectionConsumer(this, 1), language.version));
                }
                Button clear = addButton("Remove");
                clear.setOnClickListener(new OnboardingClickListener(this, 0));
                return;
            }
            case 3: {
                addHeader("TRANSLATION", "Phone translation",
                        "DW prepares the languages you choose and keeps message text on your phone.");
                addSwitch("Translate messages on this phone", "Lightweight translation stays active",
                        onDeviceTranslation).setOnCheckedChangeListener(new CheckedChangeListener(this, 2));
                Switch mobileData = addSwitch("Use mobile data for translation downloads?",
                        "Choose Wi-Fi or mobile data. Interrupted downloads resume automatically.", allowMobileData);
                mobileData.setOnCheckedChangeListener(new CheckedChangeHandler2(this, new boolean[1],
                        new SecureStore(mobileData, null), 2));
                addHeader("PREPARE FOR OFFLINE USE", "Translation and spoken output", null);
                TextView status = UiStyles.createLabel(this, localize("Downloads continue safely after interruption. Manage them later in Me."),
                        14, UiStyles.mutedTextColor, 0);
                Button prepare = addButton("Prepare");
                prepare.setOnClickListener(new RemoveClickListener(this, prepare, status, -1));
                contentContainer.addView(status);
                return;
            }
            case 4: {
                addHeader("STAY REACHABLE", "Allow messages and calls to alert you",
                        "DW follows silent mode and asks for each permission only for its stated purpose.");
                addButton("Notifications").setOnClickListener(new RunOnClick(new PermissionRequester(this, 0), 2));
                addSwitch("Reliable background alerts", "Keep message and call alerts active",
                        settingsStore.isBackgroundAlertsEnabled()).setOnCheckedChangeListener(new CheckedChangeListener(this, 1));
                return;
            }
            case 5: {
                addHeader("CALLS AND SHARING", "Choose what DW may use", "Allow only the features you use");
                addButton("Camera and microphone").setOnClickListener(new RunOnClick(new PermissionRequester(this, 1), 2));
                addButton("Full-screen incoming calls").setOnClickListener(new RunOnClick(new PermissionRequester(this, 2), 2));
                addButton("Important messages on top").setOnClickListener(new RunOnClick(new PermissionRequester(this, 3), 2));
                addButton("Contacts and location").setOnClickListener(new RunOnClick(new PermissionRequester(this, 4), 2));
                return;
            }
            case 6: {
                addHeader("QUICK GUIDE", "Start with one conversation",
                        "Five short scenes move from a message to translation, a call, private voice and team tools.");
                addHeader(null, "Chats and groups", "Everything starts from a conversation");
                addHeader(null, "Voice and video", "Calls and teamwork stay in one place");
                addHeader(null, "Polls and forms", "Ask, collect and reuse");
                return;
            }
            default:
                addHeader("GUIDE", "Replay or finish setup later", "Open Me, then One-minute walkthrough or First-time setup.");
        }
    }

    /** Removes every chosen counterpart language of the given region. */
    public void clearLanguageGroup(Region group) {
        for (ReleaseInfo language : (List<ReleaseInfo>) LanguageCatalog2.languages) {
            if (language.channel == group) selectedTeamLanguages.remove(language.version);
        }
        CommunicatorUtils.saveCounterpartLanguages(this, selectedTeamLanguages);
        renderStep();
    }

    /** Your own language cannot also be a counterpart language. */
    public void removeOwnLanguage() {
        if (selectedTeamLanguages.removeIf(new FilterPredicate(this, 6))) {
            CommunicatorUtils.saveCounterpartLanguages(this, selectedTeamLanguages);
        }
    }

    public void startOfflineSetDownload(boolean allowMetered, Button button, TextView status) {
        startForegroundService(new Intent(this, CompleteOfflineSetService.class).putExtra("allowMetered", allowMetered));
        button.setEnabled(false);
        status.setText(localize("Preparing offline translation"));
    }

    public void showSkipDialog() {
        new AlertDialog.Builder(this).setTitle(localize("Finish setup later?"))
                .setMessage(localize("Open Me, then First-time setup to choose languages, models, voices, notifications and call access."))
                .setNegativeButton(localize("Continue setup"), null)
                .setPositiveButton(localize("Skip for now"), new ConfirmClickListener(this, 8))
                .show();
    }

    /** Records that first-time setup ran, finished or put off, so it is not offered again. */
    public void completeSetup(boolean skipped) {
        getSharedPreferences("dw_config", MODE_PRIVATE).edit()
                .putBoolean("onboarding_complete_v1", true)
                .putBoolean("onboarding_skipped_v1", skipped)
                .apply();
    }

    public void addHeader(String kicker, String title, String body) {
        if (kicker != null) {
            TextView label = UiStyles.createLabel(this, localize(kicker), 12, UiStyles.accentColor, 1);
            label.setPadding(0, dp(16), 0, dp(4));
            contentContainer.addView(label);
        }
        TextView heading = UiStyles.createLabel(this, localize(title), kicker == null ? 16 : 22, UiStyles.textColor, 1);
        heading.setPadding(0, dp(kicker == null ? 12 : 0), 0, dp(6));
        contentContainer.addView(heading);
        if (body != null) {
            contentContainer.addView(UiStyles.createLabel(this, localize(body), 14, UiStyles.mutedTextColor, 0));
        }
    }

    public Button addButton(String text) {
        Button button = new Button(this);
        button.setAllCaps(false);
        button.setText(localize(text));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(8);
        contentContainer.addView(button, params);
        return button;
    }

    public Switch addSwitch(String title, String summary, boolean checked) {
        Switch toggle = new Switch(this);
        toggle.setText(localize(title) + "\n" + localize(summary));
        toggle.setTextColor(UiStyles.textColor);
        toggle.setChecked(checked);
        toggle.setMinHeight(dp(56));
        contentContainer.addView(toggle, new LinearLayout.LayoutParams(-1, -2));
        return toggle;
    }

    public void addChoice(String text, boolean selected, View.OnClickListener listener) {
        Button choice = UiStyles.createTextButton(this, text,
                selected ? R.drawable.ic_dw_check : R.drawable.ic_dw_add,
                selected ? UiStyles.accentColor : UiStyles.textColor, 48);
        choice.setOnClickListener(listener);
        contentContainer.addView(choice, new LinearLayout.LayoutParams(-1, -2));
    }

    /** One tab per region; the selected one is scrolled into view once laid out. */
    public void addRegionTabs(Region selected, OnboardingSelectionConsumer onSelect) {
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.setHorizontalScrollBarEnabled(false);
        LinearLayout tabs = new LinearLayout(this);
        View[] selectedTab = new View[1];
        for (Region region : Region.values()) {
            Button tab = new Button(this);
            tab.setAllCaps(false);
            tab.setText(localize(region.displayName));
            boolean current = region == selected;
            tab.setTextColor(current ? Color.WHITE : UiStyles.textColor);
            tab.setBackground(UiStyles.createRoundedDrawable(this, current ? UiStyles.accentColor : UiStyles.tintedSurfaceColor, 18, 0, 0));
            tab.setOnClickListener(new ViewClickHandler(onSelect, region, 18));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.rightMargin = dp(8);
            tabs.addView(tab, params);
            if (current) selectedTab[0] = tab;
        }
        scroll.addView(tabs);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(12);
        params.bottomMargin = dp(8);
        contentContainer.addView(scroll, params);
        scroll.post(new TaggedTask(this, selectedTab, scroll, 22));
    }

    /** Hands a fixed value to a selection consumer on click. */
    public static final class SelectionClick implements View.OnClickListener {
        public final OnboardingSelectionConsumer consumer;
        public final Object value;

        public SelectionClick(OnboardingSelectionConsumer consumer, Object value) {
            this.consumer = consumer;
            this.value = value;
        }

        @Override
        public void onClick(View view) {
            consumer.accept(value);
        }
    }

    /** The welcome slides, one shown at a time. */
    public static final class IntroPager extends FrameLayout {
        public IntroPager(Context context) {
            super(context);
        }

        public void showPage(int index) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
