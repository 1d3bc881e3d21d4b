package com.dw.communication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/** Base Activity that applies the selected communicator theme and keeps update-flow state across recreation. */
public abstract class BaseActivity extends Activity {
    /**
     * Final, so subclasses cannot hook post-resume; it only forwards to the framework.
     */
    @Override
    public final void onPostResume() {
        super.onPostResume();
    }

    /**
     * Normalized key of the last applied communicator theme; onResume compares against it to skip
     * re-theming.
     */
    public String themeName;
    /** Apply the selected communicator palette before Android draws this Activity's view. */
    public final void applyTheme() {
        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("dw_config", Context.MODE_PRIVATE);
        context.getApplicationContext().getSharedPreferences("dw_config", Context.MODE_PRIVATE);
        // Runs on every theme pass, but does nothing once the v2 key exists.
        migrateTranslationModePreference(prefs);
        // Stores the key from findTheme, not the raw preference, so onResume compares normalized
        // keys on both sides.
        themeName = ThemePalette2.findTheme(prefs.getString("communicator_theme_v1", "eagle-paper")).id;
        // Dark when the style is "dark", or "glass-bubble" while the system is in night mode;
        // every other style is light.
        boolean dark = "dark".equals(AppPrefs.loadStyle(this))
                || ("glass-bubble".equals(AppPrefs.loadStyle(this))
                && (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        String elementTheme = AppPrefs.loadElementTheme(this);
        ThemePalette palette;
        if (!elementTheme.isEmpty()) {
            String k = elementTheme;
            int[] colors;
            // Each array holds five colors: index 0 is the accent and 1 to 4 feed the next four
            // palette arguments in order, with separate dark and light sets.
            switch (k) {
                case "fire":
                    colors = dark ? new int[]{-38357, -15595514, -4637, -4023672, -14413300} : new int[]{-4702958, -2836, -14019574, -8761280, -1};
                    break;
                case "water":
                    colors = dark ? new int[]{-12794664, -16509922, -1837317, -7359294, -15981261} : new int[]{-16224113, -1378566, -16045510, -11900038, -1};
                    break;
                case "earth":
                    colors = dark ? new int[]{-3892628, -15330802, -923171, -5727608, -14410473} : new int[]{-8758214, -725018, -13950696, -9543341, -263950};
                    break;
                case "air":
                    colors = dark ? new int[]{-7686913, -15854046, -1379589, -6640965, -15063757} : new int[]{-12950588, -788228, -14931142, -10587771, -1};
                    break;
                case "space":
                    colors = dark ? new int[]{-6585345, -16448497, -1250561, -6646080, -15462102} : new int[]{-9810720, -1117958, -15067594, -10725248, -1};
                    break;
                default:
                    colors = null;
                    break;
            }
            if (colors == null) {
                // Unknown element: fall back to the dark theme or the default paper theme.
                palette = dark ? ThemePalette2.darkTheme() : ThemePalette2.findTheme("eagle-paper");
            } else {
                // The accent also seeds every blended color below, so changing index 0 shifts all
                // derived shades.
                int accent = colors[0];
                ThemePalette elementPalette = new ThemePalette(
                        "element-" + k + (dark ? "-dark" : "-light"),
                        k,
                        accent,
                        colors[1],
                        colors[2],
                        colors[3],
                        colors[4],
                        ThemePalette2.blendColor(colors[4], accent, dark ? 10 : 6),
                        ThemePalette2.blendColor(colors[1], accent, 18),
                        ThemePalette2.adjustContrast(colors[1], accent),
                        ThemePalette2.blendColor(colors[4], accent, dark ? 30 : 16),
                        ThemePalette2.blendColor(colors[4], accent, dark ? 8 : 4));
                palette = elementPalette;
            }
        } else if (dark) {
            palette = ThemePalette2.darkTheme();
        } else {
            palette = ThemePalette2.findTheme(themeName);
        }
        // UiStyles fields are static, so the most recently themed Activity sets the colors
        // every reader of UiStyles sees.
        UiStyles.backgroundColor = palette.background;
        UiStyles.surfaceColor = palette.surface;
        UiStyles.textColor = palette.textPrimary;
        UiStyles.mutedTextColor = palette.textSecondary;
        UiStyles.dividerColor = palette.divider;
        UiStyles.inputColor = palette.outline;
        UiStyles.accentLightColor = palette.tint;
        // Warning and error colors follow the palette rather than fixed hues.
        UiStyles.warningColor = palette.textPrimary;
        UiStyles.errorColor = palette.textPrimary;
        UiStyles.errorBackgroundColor = palette.surface;
        UiStyles.accentColor = palette.accent;
        UiStyles.accentDarkColor = palette.accent;
        UiStyles.accentSoftColor = palette.accent;
        UiStyles.successColor = palette.accent;
        UiStyles.tintedSurfaceColor = palette.tint;
        UiStyles.cardColor = palette.card;
        UiStyles.overlayColor = palette.tint;
        UiStyles.highlightColor = palette.highlight;
        // Element themes always use the paper style in light mode.
        getTheme().applyStyle(dark ? R.style.NativeTheme_eagle_dark
                : "ink-mint".equals(elementTheme.isEmpty() ? palette.id : "eagle-paper") ? R.style.NativeTheme_ink_mint
                : "graphite-mist".equals(elementTheme.isEmpty() ? palette.id : "eagle-paper") ? R.style.NativeTheme_graphite_mist
                : "berry-pearl".equals(elementTheme.isEmpty() ? palette.id : "eagle-paper") ? R.style.NativeTheme_berry_pearl
                : "teal-pearl".equals(elementTheme.isEmpty() ? palette.id : "eagle-paper") ? R.style.NativeTheme_teal_pearl
                : "purple-lilac".equals(elementTheme.isEmpty() ? palette.id : "eagle-paper") ? R.style.NativeTheme_purple_lilac
                : "burgundy-beige".equals(elementTheme.isEmpty() ? palette.id : "eagle-paper") ? R.style.NativeTheme_burgundy_beige
                : R.style.NativeTheme_eagle_paper, true);
        // Keeps the window behind the content in the palette background instead of the manifest
        // theme's.
        getWindow().setBackgroundDrawable(new ColorDrawable(palette.background));
        // Light system-bar styling is used exactly when the theme is not dark.
        if (dark) UiStyles.applySystemBarsStyle(this, false); else UiStyles.applySystemBarsStyle(this, true);
        // Runs after colors, style and window background are set, so overrides see the final
        // palette.
        afterThemeApplied();
    }

    /** Hook called after the theme has been applied. */
    public void afterThemeApplied() {
    }

    /**
     * One-time move to translation_engine_mode_v2. Precedence: the v1 value (normalized), then an
     * explicit false experimental flag giving "best", else "automatic" when the flag is true or
     * absent.
     */
    private static void migrateTranslationModePreference(SharedPreferences prefs) {
        if (prefs.contains("translation_engine_mode_v2")) return;
        String mode;
        if (prefs.contains("translation_engine_mode_v1")) {
            mode = CommunicatorUtils.normalizeTranslationMode(prefs.getString("translation_engine_mode_v1", ""));
        } else if (prefs.contains("premium_translation_experimental_v1")
                && !prefs.getBoolean("premium_translation_experimental_v1", false)) {
            mode = "best";
        } else {
            mode = "automatic";
        }
        // The premium mode is not stored as the migrated value; it falls back to automatic.
        if ("premium".equals(mode)) mode = "automatic";
        // apply() writes to disk asynchronously; this prefs object sees the value at once.
        prefs.edit().putString("translation_engine_mode_v2", mode).apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the style is in place before the framework
        // builds the window.
        applyTheme();
        UpdateCoordinator session = UpdateCoordinator.getInstance(this);
        // Saved update-flow state is restored only by the first Activity created with this session.
        if (!session.pendingUpdate) {
            // The claim is taken before savedInstanceState is checked, so later Activities never
            // restore, even if the first had nothing saved.
            session.pendingUpdate = true;

            if (savedInstanceState != null && savedInstanceState.getBoolean("dw.update.expected.return", false)) {
                // The website fallback resumes only when the session's storeInstalled is
                // set.
                session.returnedFromStore = session.storeInstalled
                        && savedInstanceState.getBoolean("dw.update.website.fallback", false);
                UpdatePrompter fallbackUpdater = session.fallbackUpdater;
                // Both dismiss flags take the same saved value, though only downloadInProgress is
                // saved.
                fallbackUpdater.state.dialogOpen = fallbackUpdater.state.downloadInProgress =
                        savedInstanceState.getBoolean("dw.update.direct.dismissed", false);

                InAppUpdateController updater = session.updater;
                // The bit layout must match onSaveInstanceState: 1 cancelled, 2 started, 4 paused,
                // 8 finished, 16 deferred prompt. A missing key reads as 0, so all flags are
                // false.
                int restored = savedInstanceState.getInt("dw.update.play.session", 0);
                StateFlags playSession = updater.playSession;
                playSession.cancelled = (restored & 1) != 0;
                playSession.started = (restored & 2) != 0;
                playSession.paused = (restored & 4) != 0;
                playSession.finished = (restored & 8) != 0;
                // downloadFlags.started mirrors the started bit.
                updater.downloadFlags.started = (restored & 2) != 0;
                updater.deferredPrompt = (restored & 16) != 0;
            }
        }
        super.onCreate(savedInstanceState);
    }

    /** Remember whether either update route is waiting for or expecting an external return. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UpdateCoordinator session = UpdateCoordinator.getInstance(this);
        UpdatePrompter fallbackUpdater = session.fallbackUpdater;
        outState.putBoolean("dw.update.direct.dismissed",
                fallbackUpdater.state.downloadInProgress);
        InAppUpdateController updater = session.updater;
        StateFlags flags = updater.playSession;
        // Packs the flags in the same layout onCreate unpacks.
        int playSession = (flags.cancelled ? 1 : 0)
                | (flags.started ? 2 : 0)
                | (flags.paused ? 4 : 0)
                | (flags.finished ? 8 : 0);
        // promptStage 4 drops the paused bit; 3 drops the started bit and forces the deferred bit.
        // Example: started and paused (6) with state 4 saves 2; started (2) with state 3 saves 16.
        int state = updater.promptStage;
        if (state == 4) playSession &= ~4;
        if (state == 3) playSession &= ~2;
        outState.putInt("dw.update.play.session",
                updater.deferredPrompt || state == 3 ? playSession | 16 : playSession);
        outState.putBoolean("dw.update.website.fallback",
                session.returnedFromStore);
        // Unless this is true, onCreate restores none of the update keys above.
        outState.putBoolean("dw.update.expected.return",
                session.flags.finished
                        || fallbackUpdater.suppressed
                        || updater.checkInProgress
                        || updater.flowActive);
    }

    /** Re-apply the theme when the stored communicator theme has changed. */
    @Override
    public void onResume() {
        super.onResume();
        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("dw_config", Context.MODE_PRIVATE);
        new SecureStore(context, "dw_config", "dw_config_secrets_v1");
        migrateTranslationModePreference(prefs);
        // Only a change to communicator_theme_v1 re-themes here; a style or element-theme change
        // alone takes effect at the next onCreate.
        if (ThemePalette2.findTheme(prefs.getString("communicator_theme_v1", "eagle-paper")).id.equals(themeName)) {
            return;
        }
        applyTheme();
    }

    /** Distinguish an explicit user cancellation from app stopping during an external launch. */
    @Override
    public void onNewIntent(Intent intent) {
        StateFlags flow = UpdateCoordinator.getInstance(this).flags;
        // A launcher intent while a flow is started marks that flow as paused.
        if (intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && flow.started) {
            flow.paused = true;
        }
        // Outside a started flow, old cancel and finish marks are cleared so they do not carry
        // into the next flow.
        if (!flow.started) {
            flow.cancelled = false;
            flow.finished = false;
        }
        super.onNewIntent(intent);
    }

    /** Treat Home/Recents exits as cancellation unless a launch for a result is in progress. */
    @Override
    public final void onUserLeaveHint() {
        StateFlags flow = UpdateCoordinator.getInstance(this).flags;
        // finished marks a launch for a result in progress, so leaving then is expected rather
        // than a cancellation.
        if (!flow.finished) {
            flow.cancelled = true;
        }
        super.onUserLeaveHint();
    }

    /** Mark a launch for a result as an expected in-app transition. */
    @Override
    public void startActivityForResult(Intent intent, int request, Bundle options) {
        UpdateCoordinator session = UpdateCoordinator.getInstance(this);
        StateFlags flow = session.flags;
        // Flags are set before launching so the leave caused by the launch is not counted as a
        // cancellation.
        flow.finished = true;
        flow.cancelled = false;
        try {
            super.startActivityForResult(intent, request, options);
        } catch (RuntimeException e) {
            // A failed launch calls clearPendingFlag before rethrowing, as when a result returns.
            session.clearPendingFlag();
            throw e;
        }
    }

    /** Mark an intent-sender launch for a result as an expected in-app transition. */
    @Override
    public void startIntentSenderForResult(
            IntentSender intent,
            int request,
            Intent fillInIntent,
            int flagsMask,
            int flagsValues,
            int extraFlags,
            Bundle options) throws IntentSender.SendIntentException {
        UpdateCoordinator session = UpdateCoordinator.getInstance(this);
        StateFlags flow = session.flags;
        flow.finished = true;
        flow.cancelled = false;
        try {
            super.startIntentSenderForResult(intent, request, fillInIntent, flagsMask, flagsValues, extraFlags, options);
        } catch (IntentSender.SendIntentException | RuntimeException e) {
            // The checked SendIntentException gets the same handling as runtime failures.
            session.clearPendingFlag();
            throw e;
        }
    }

    /** Clear the pending launch flag when a result returns. */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        UpdateCoordinator session = UpdateCoordinator.getInstance(this);
        // Cleared before super, so subclass result handlers run after the pending flag is gone.
        session.clearPendingFlag();
        super.onActivityResult(request, result, data);
    }

    /** Back from the task-root MainActivity counts as cancellation unless a launch is in progress. */
    @Override
    public void onBackPressed() {
        // Any other Activity, or MainActivity below the task root, passes Back through without
        // touching the flow flags.
        if (this instanceof MainActivity && isTaskRoot()) {
            StateFlags flow = UpdateCoordinator.getInstance(this).flags;
            if (!flow.finished)
                flow.cancelled = true;
        }
        super.onBackPressed();
    }


}
