/*
 * Shows the professional directory screen for the signed-in account, built in code inside one
 * vertical LinearLayout. onCreate records a session snapshot: the stored session_json plus userId
 * and userEmail read from BackendClient. isSessionValid compares the live values against that
 * snapshot on resume, on back press and before retaining state. If the snapshot or the saved
 * Session is unusable, showMessage replaces the screen with a Back button and a message, and marks
 * the activity through the destroyed flag. Across a configuration change, the view's state travels
 * in a FormRecord and is reused only for the same snapshot.
 */
package com.dw.communication;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import app.remote.BackendClient;
import app.bridge.TaskRunner;
import util.StringFormatter;

public final class ProfessionalNetworkActivity extends BaseActivity {

    public static final int screenState = 0;

    /**
     * Set once, by showMessage or onDestroy. After that isSessionValid returns false and
     * showMessage does nothing.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean();
    public LinearLayout rootLayout;
    public ProfessionalNetworkView contentView;
    public SharedPreferences localPrefs;
    public SharedPreferences configPrefs;
    public BackendClient session;
    public DirectoryClient directory;
    public String savedSession;
    public String userId;
    public String userEmail;
    /**
     * Registered on both preference files in onCreate and unregistered in onDestroy.
     */
    public final PrefsChangeListener prefsListener = new PrefsChangeListener(this, 1);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays. ADJUST_RESIZE
        // resizes the layout when the soft keyboard opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(UiStyles.surfaceColor);
        setContentView(rootLayout);
        // On API 30 and above the window stops fitting system windows, and the root takes the
        // system bar insets through its own listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SystemBarsHelper.disableFitsSystemWindows(getWindow());
            rootLayout.setOnApplyWindowInsetsListener(new InsetsPaddingListener4());
            rootLayout.post(new TaskRunner(rootLayout, 17));
        }
        session = new BackendClient(this, 6);
        localPrefs = getSharedPreferences("dw_local_store", MODE_PRIVATE);
        configPrefs = getSharedPreferences("dw_config", MODE_PRIVATE);
        // These three values form the snapshot that isSessionValid checks later. An empty
        // session_json always fails that check.
        savedSession = localPrefs.getString("session_json", "");
        userId = session.resolveSupabaseUrl();
        userEmail = session.getSupabaseAnonKey();
        localPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
        configPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
        Session saved = new AccountStore(this).loadSession();
        // Any failed condition shows the sign-in message with no directory view: an invalid
        // snapshot, no saved session, not signed in, or a null or empty token.
        if (!isSessionValid() || saved == null || !saved.signedIn || !saved.signedIn || saved.sessionToken == null || saved.sessionToken.isEmpty()) {
            showMessage("Sign in to a compatible professional directory.");
            return;
        }
        try {
            // An IllegalArgumentException from building the client or the view is caught below and
            // turned into the sign-in message.
            directory = new DirectoryClient(userId, userEmail, saved.sessionToken);
            // Reuse the view state kept across a configuration change for the same session.
            UpdateSessionState state = getLastNonConfigurationInstance() instanceof FormRecord retained
                    && savedSession.equals(retained.label)
                    && userId.equals(retained.url)
                    && userEmail.equals(retained.name)
                    ? retained.owner : null;
            // Only the exact extra value search selects search mode. A missing or different value
            // opens profile.
            String mode = "search".equals(getIntent().getStringExtra("professional_mode")) ? "search" : "profile";
            contentView = new ProfessionalNetworkView(this, mode, new SecureStore(this, saved), state);
            rootLayout.addView(contentView, new LinearLayout.LayoutParams(-1, -1));
        } catch (IllegalArgumentException error) {
            showMessage("Sign in to a compatible professional directory.");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The destroyed check stops a screen that already shows a message from being replaced
        // again.
        if (!destroyed.get() && !isSessionValid()) {
            showMessage("Your session changed. Reopen your professional profile.");
        }
    }

    /**
     * The null checks cover an onCreate that returned early before creating the client or the
     * view.
     */
    @Override
    public final void onDestroy() {
        if (localPrefs != null) {
            localPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }
        if (configPrefs != null) {
            configPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }
        destroyed.set(true);
        if (directory != null) {
            directory.close();
        }
        if (contentView != null) {
            contentView.release();
            contentView = null;
        }
        super.onDestroy();
    }

    /**
     * Returns null when the session changed or no view exists, so the next instance builds fresh
     * state. The draft goes in as a new ProfileDraft built from the view's draft. FormRecord
     * stores the snapshot that onCreate compares before reusing the state.
     */
    @Override
    public final Object onRetainNonConfigurationInstance() {
        if (!isSessionValid() || contentView == null) {
            return null;
        }
        // Saved in the fields the view's constructor restores from.
        UpdateSessionState state = new UpdateSessionState();
        state.count = contentView.mode;
        state.code = contentView.defaultMode;
        state.error = contentView.profile;
        state.fallbackError = contentView.detailProfile;
        ProfileDraft draft = contentView.draft;
        state.result = draft != null ? new ProfileDraft(draft) : null;
        state.message = contentView.query;
        state.info = contentView.selectedCompany;
        state.finished = contentView.readOnly;
        return new FormRecord(savedSession, userId, userEmail, state);
    }

    public void onBackClicked(View view) {
        finish();
    }

    /**
     * With a valid session and a view, back calls the view's refresh and the activity stays open.
     * Otherwise the activity finishes.
     */
    @Override
    public final void onBackPressed() {
        if (isSessionValid() && contentView != null) {
            contentView.refresh();
        } else {
            finish();
        }
    }

    /**
     * compareAndSet lets this run at most once, and also makes isSessionValid false from then on.
     * If the activity is already destroyed, only the client and view are released. The Back button
     * is added first, so it is child 0 when its click dispatcher is attached. The text is
     * translated to the session's interface language when a session exists.
     */
    public final void showMessage(String message) {
        if (!destroyed.compareAndSet(false, true)) {
            return;
        }
        if (directory != null) {
            directory.close();
        }
        if (contentView != null) {
            contentView.release();
            contentView = null;
        }
        if (rootLayout == null || isDestroyed()) {
            return;
        }
        rootLayout.removeAllViews();
        rootLayout.addView(UiStyles.createTextButton(this, "Back", R.drawable.ic_dw_back, UiStyles.textColor, 48));
        rootLayout.getChildAt(0).setOnClickListener(new ViewClickDispatcher(this, 4));
        TextView view = UiStyles.createLabel(this, session != null ? Localizer.translate(message, session.getInterfaceLanguage()) : message, 15, UiStyles.textColor, 0);
        view.setPadding(UiStyles.dp(this, 16), UiStyles.dp(this, 20), UiStyles.dp(this, 16), 0);
        StringFormatter.addWithLayoutParams(-1, -2, rootLayout, view);
    }

    /**
     * True only while the activity is live, the snapshot is non-empty, and session_json,
     * session.isSupabase() and both values read from session still match what onCreate saved.
     * session_json is reread on every call, so a change written elsewhere shows up at once.
     */
    public final boolean isSessionValid() {
        return !destroyed.get() && !isFinishing() && !isDestroyed() && localPrefs != null
                && savedSession != null && !savedSession.isEmpty()
                && savedSession.equals(localPrefs.getString("session_json", ""))
                && session.isSupabase() && userId.equals(session.resolveSupabaseUrl())
                && userEmail.equals(session.getSupabaseAnonKey());
    }
}
