package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.journeyapps.barcodescanner.CaptureActivity;

import app.dispatch.ResultCache;
import app.remote.BackendClient;
import chat.ChatKey;
import contacts.ContactActionResult;
import issues.IssueRecord;

/**
 * The app's launcher activity. Without a stored session it shows the sign-in screen; signed in, it
 * shows the header, the download banners, the content area and the tab bar (chats, contacts, calls,
 * forms, mini apps), and draws chats, panels and settings screens into the content area. The services
 * (backend client, translation manager, calls, voices) are built once by MainActivityTask2 after the
 * first screen is drawn. Fields are public because the listener and task classes beside it read and
 * write them directly.
 */
public class MainActivity extends BaseActivity {
    public static volatile boolean previewsPaused;
    public static volatile boolean sessionActive;
    public LocalChatStore localChatStore;
    public ImageButton headerBack;

    public int accentColor;
    public int accentColor2;
    public Session account;
    public String accountKey = "";
    public TextView actionButton2;
    public TextView actionButton3;
    public boolean actionPending;
    public ResultCache actionStore;
    public boolean actionsEnabled;
    public Session activeCall;
    public String activeChatId = "";
    public Conversation2 activeConversation;
    public Dialog activeDialog;
    public Dialog activeDialog2;
    public Dialog activeDialog3;
    public BluetoothPeerManager activeRequest;
    public Session activeSession;
    public boolean adminChecked;
    public Switch alertSwitch;
    public View anchorView;
    public AppStore api;
    public ChatListAdapter attachmentBinder;
    public HashMap attachmentCache = new HashMap();
    public View attachmentContainer;
    public Runnable attachmentPicker3;
    public MediaRecorder audioRecorder;
    public Session authSession;
    public String authToken = "";
    public boolean autoScrolling;
    public HashMap avatarCache = new HashMap();
    public HashMap avatarWaiters = new HashMap();
    public boolean awaitingFullScreenPermission;
    public boolean awaitingOverlayPermission;
    public View backButton;
    public BackendClient backend;
    public BackendClient backendClient;
    public int backgroundColor;
    public AppUpdateManager backupManager;
    public LruCache<String, Bitmap> bitmapCache = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    public boolean busy;
    public boolean busy2;
    public CallbackTask cacheState;
    public SessionLease cacheStore;
    public ArrayList cachedContacts = new ArrayList();
    public ArrayList cachedGroups = new ArrayList();
    public String cachedInviteLink = "";
    public SecureStore callController2;
    public CallService callService;
    public LocationOrUriCallback callSession;
    public boolean callStarting;
    public String callerName = "";
    public AtomicBoolean cancelFlag = new AtomicBoolean();
    public int cardColor;
    public ModelSpec chatAdapter;
    public ModelManager chatCache;
    public LanguagePackManager chatController;
    public EngineHealthStore chatIndex;
    public HashMap chatRowsById = new HashMap();
    public ScrollView chatScroll;
    public Session chatSession;
    public AccountStore chatStore;
    public boolean chatsRefreshing;
    public int checkColor;
    public BackendClient cloudConfig;
    public DeferredUiTask colorScheme;
    public boolean companyJoinPending;
    public MainActivityTask4 composer;
    public View composerBar;
    public ChatPanel composerController;
    public SmartReplyHelper smartReplies;
    public BackendClient connection;
    public PeriodicTask contactStore;
    public HashMap contactsById = new HashMap();
    public HashMap contactsByKey = new HashMap();
    public FrameLayout contentContainer;
    public LinearLayout contentLayout;
    public ArrayList conversations = new ArrayList();
    public int counter;
    public FormState coverTarget;
    public ChatKey credentialStore;
    public AccountStore credentials;
    public Session currentAccount;
    public Conversation2 currentChat;
    public Session currentConversation;
    public Object currentPage;
    public int currentScreen;
    public Session currentSession;
    public int currentTab;
    public String currentTitle = "";
    // Group info's "Translation language" value, tagged with its chat.
    public TextView groupLanguage;
    public AudioFocusHelper database;
    public boolean debugEnabled;
    public Runnable deferredRoute;
    public Dialog dialog;
    public Dialog dialog2;
    public boolean directAccessGranted;
    public int dividerColor;
    public ModelSettings documentImporter;
    public LinearLayout downloadBanner;
    public TextView downloadBannerDetail;
    public int downloadBannerGeneration;
    public ProgressBar downloadBannerIndicator;
    public String downloadBannerNote = "";
    public TextView downloadBannerTitle;
    public TextView downloadDetailView;
    public Dialog downloadDialog;
    public View downloadProgress;
    public ProgressBar downloadProgressBar;
    public TextView downloadSubtitle;
    public TextView downloadTitle;
    public ByteFrameReceiver downloader;
    public int downloadingColor;
    public boolean draftLoaded;
    public String draftName = "";
    public String draftText = "";
    public HashMap draftsById = new HashMap();
    public HashMap draftsById2 = new HashMap();
    public HashMap draftsByThread = new HashMap();
    public boolean enabledFlag;
    public int errorColor;
    public String errorMessage = "";
    public ResponseCache eventBus;
    public HashSet expandedIds = new HashSet();
    public HashSet<String> expandedIds2 = new HashSet<>();
    public String filterText = "";
    public boolean formatDuration;
    public AccountStore groupStore;
    public ArrayList<Conversation2> groups = new ArrayList<>();
    public boolean hasNetwork;
    public boolean hasPendingForm;
    public boolean hasPendingPrompt;
    public boolean hasSelection;
    public TextView hintView;
    public TextView iconView;
    public byte[] imageBytes;
    public byte[] imageBytes2;
    /** The open form's evidence attacher: a file picked for one of its questions comes back to it. */
    public FormEvidenceAttacher formEvidence;
    public String inboxCursor = "";
    public boolean inboxLoading;
    public SearchDebounceTask inputController;
    public EditText inputField;
    public boolean isBusy;
    public boolean isLoading;
    public boolean isOpening;
    public boolean isPaused;
    public boolean isRefreshing;
    public Session lastAccount;
    public String lastError = "";
    public long lastSyncTime;
    public long lastSyncTime2;
    public long lastSyncTime3;
    public long lastSyncTime4;
    public Session localUserId;
    public Session localeSettings;
    public ImageLoadCallback logoTarget;
    public Handler mainHandler2 = new Handler(Looper.getMainLooper());
    public Handler mainHandler3 = new Handler(Looper.getMainLooper());
    public Handler mainHandler4 = new Handler(Looper.getMainLooper());
    public EngineHealthStore mediaPlayerHolder;
    public int mentionCount;
    public HashMap menuViews = new HashMap();
    public ChatHistoryWindow messageCache;
    /** True from a chat's opening until its first sync answers (messageCache is built again then). */
    public boolean windowAwaitsSync;
    public LinearLayout messageList;
    public LinearLayout messageListLayout;
    public Switch mobileDataSwitch;
    public HashMap modelBadgeViews = new HashMap();
    public HashMap modelStatusViews = new HashMap();
    public int mutedColor;
    public BackendClient network;
    public boolean notificationsMuted;
    public Conversation2 openConversation;
    public JSONArray outbox;
    public MainActivityDeferredTask packLoader;
    public ModelManager packManager;
    public Object pageListener;
    public Object panelController;
    public ModelSpec pausedModel;
    public NearbyScanner peerScanner;
    public HashSet pendingAcks = new HashSet();
    public Runnable pendingAction;
    public HashMap pendingAnswers = new HashMap();
    public ActivityActionTask pendingAudioAction;
    public String pendingConversationId = "";
    public HashSet pendingIds = new HashSet();
    public ChatKey pendingKey;
    public LinkedHashMap<String, String> pendingMessages = new LinkedHashMap<>();
    public Runnable inboxSync;
    public Runnable chatSync;
    public boolean pendingRefresh;
    public HashMap<String, FormSubmission> pendingRequests = new HashMap<>();
    public HashMap pendingRequests2 = new HashMap();
    public Runnable pendingRunnable;
    public Runnable pendingTask;
    public File photoFile;
    public Handler pollHandler = new Handler(Looper.getMainLooper());
    public ModelSettings premiumDownloader;
    public TextView prepareButton;
    public boolean previewMode;
    public HashMap previewViews = new HashMap();
    public ProgressBar progressBar;
    public String rawLanguages = "";
    public boolean refreshingSession;
    public Session remoteSession;
    public ChatMessage replyTarget;
    public int retryCount;
    public int returnTab;
    public LinearLayout rootLayout;
    public View screenRoot;
    public int screenState;
    public String searchQuery = "";
    public String searchQuery2 = "";
    public HashSet seenIds = new HashSet();
    public HashSet selectedIds = new HashSet();
    public HashSet selectedIds2 = new HashSet();
    public int selectedIndex;
    public View sendButton;
    public BackendClient session;
    public BackendClient session2;
    public Session sessionInfo;
    public BackendClient settings;
    public HashSet starredIds = new HashSet();
    public ImageView statusImageView;
    public TextView statusText;
    public TextView statusView;
    public AccountStore store;
    public int surfaceColor;
    public Dialog tabDialog;
    public int textColor;
    public TextView titleView;
    public TextView titleView2;
    public boolean toggleOn;
    public TranslationEngine translationEngine;
    public TranslationEngine translationManager;
    public int unreadCount;
    public boolean userScrolled;
    public Session userSession;
    public Dialog voiceDialog;
    public int warningColor;
    public ModelManager translationDownloader;
    public ModelManager translationPacks;
        /** Screens pushed on top of the current one; Back pops them first. */
    public final ArrayList<View> screenStack = new ArrayList<>();
    /** The status list of the status screen; a posted status is added to it. */
    public LinearLayout statusFeed;
    /** Runs after the screen shown by showScreen(ScrollView, Runnable) is left with Back. */
    public Runnable screenExitAction;
    public LinearLayout tabBar;
    /** The root of the screen the current tab drew; any other screen root is a panel over it. */
    public View tabRoot;
    public LinearLayout headerBar;
    public ExecutorService executor = Executors.newFixedThreadPool(3);
    public MediaPlayer ringtonePlayer;
    /** The launch intro while it plays over the first screen. */
    public IntroView intro;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls and a non-normal audio mode hold back model downloads from the first screen on.
        if (CallLifecycleTracker.instance == null) CallLifecycleTracker.instance = new CallLifecycleTracker(getApplication());
        // The on-device ML components that smart replies are built from, looked up by their type.
        app.async.AppContextHolder.getInstance().init(this);
        app.async.DialogTask.getInstance().register(langid.LanguageIdentifier.class, new langid.LanguageIdentifier());
        app.async.DialogTask.getInstance().register(replies.ReplyDependencies.class, new replies.ReplyDependencies(
                new replies.ReplyDependencies.Executors(new SmartReplyExecutor()), new replies.ModelManager(new SmartReplyBackend()),
                new shared.EventDispatcher(this, "smart_reply", new app.webview.OptionalTask())));
        // The settings client and the local store come first: localize and every screen read them.
        session = new BackendClient(this, 6);
        // The team-api and app-link hosts, like supabase_url, may be pointed elsewhere by a setting.
        ChatUtils.teamApiOrigin = getSharedPreferences("dw_config", MODE_PRIVATE).getString("team_api_url", "https://service.example");
        CommunicatorUtils.appLinkOrigin = getSharedPreferences("dw_config", MODE_PRIVATE).getString("app_link_url", "https://app.messenger.example");
        cloudConfig = session;
        network = session;
        connection = session;
        settings = session;
        chatStore = new AccountStore(this);
        chatIndex = new EngineHealthStore(this, 0);
        store = chatStore;
        actionStore = new ResultCache();
        eventBus = new ResponseCache(new ClockSource(0));
        groupStore = chatStore;
        credentials = chatStore;
        previewMode = getIntent() != null && getIntent().hasExtra("dwUiPreviewRole");
        actionsEnabled = !previewMode;
        applySession(chatStore.loadSession());
        groups = chatStore.loadConversations();
        conversations = groups;
        if (activeSession != null) {
            buildMainLayout();
        } else {
            showSignInScreen();
        }
        // The launch intro plays over the first screen until its end (endIntro); it moves the old translation-mode setting first.
        if (savedInstanceState == null && !previewMode) addContentView(intro = new IntroView(this, !JsonUtils.isReducedMotion(this), this::endIntro), new android.view.ViewGroup.LayoutParams(-1, -1));
        // The services (backend client, translation manager, calls, voices) are built once, after
        // the first screen is drawn.
        mainHandler2.post(new StartServices(this));
    }

    /** A mini-app shared to Eagle chats and groups (DialogClickHandler4 17): the chat or group picked gets its text (TaggedTask 9). */
    public final void shareMiniApp(Intent intent) {
        if (activeSession == null || !"com.dw.communication.SHARE_MINI_APP".equals(intent.getAction())) return;
        ArrayList<ActionItem> items = new ArrayList<>();
        for (Conversation2 conversation : groups)
            items.add(new ActionItem(R.drawable.ic_dw_chats, new TaggedTask(this, conversation, intent.getStringExtra("miniAppShareText"), 9), displayNameOrText(conversation.title, conversation.id)));
        AppPrefs.buildMessageActionsDialog(this, localize("Share") + " " + intent.getStringExtra("miniAppShareTitle"), null, items);
    }

    /** IntroView's onFinished: the intro goes and the first screen under it shows. */
    public final void endIntro() {
        ((android.view.ViewGroup) intro.getParent()).removeView(intro);
    }

    /** Runs the one-time setup (MainActivityTask2's default branch) and hands its parts to the names the screens use. */
    public static final class StartServices implements Runnable {
        public final MainActivity activity;

        public StartServices(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            new MainActivityTask2(activity, -1).run();
            // The update checks (Check for updates, AppUpdateManager.resumeUpdateFlow) act only for an activity the coordinator tracks.
            UpdateCoordinator.getInstance(activity).handleActivityLaunch(activity);
            activity.linkServices();
        }
    }

    public final void linkServices() {
        backend = session2;
        backendClient = session2;
        translationEngine = translationManager;
        packManager = chatCache;
        translationPacks = chatCache;
        translationDownloader = chatCache;
        if (translationManager != null) translationManager.errorHandler = new TranslationProgressUpdater(this);
        // Sync loops of a screen drawn before the services existed start now.
        if (inboxSync != null) mainHandler2.post(inboxSync);
        if (chatSync != null) mainHandler2.post(chatSync);
    }

    @Override
    public void afterThemeApplied() {
        accentColor = UiStyles.accentColor;
        accentColor2 = UiStyles.accentSoftColor;
        textColor = UiStyles.textColor;
        mutedColor = UiStyles.mutedTextColor;
        surfaceColor = UiStyles.surfaceColor;
        cardColor = UiStyles.tintedSurfaceColor;
        backgroundColor = UiStyles.backgroundColor;
        dividerColor = UiStyles.dividerColor;
        warningColor = UiStyles.warningColor;
        errorColor = UiStyles.errorColor;
        checkColor = UiStyles.successColor;
        downloadingColor = UiStyles.accentSoftColor;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set while MainActivity is in the foreground: the retry and poll loops run only then,
        // and system notifications are posted only when it is not.
        previewsPaused = true;
        sessionActive = activeSession != null;
        // Back from the draw-over-apps settings that CheckChangeListener2 2 opened: the overlay is on only if allowed there.
        if (awaitingOverlayPermission) session.setOverlayEnabled(Settings.canDrawOverlays(this));
        awaitingOverlayPermission = false;
        if (activeSession != null && actionsEnabled && !previewMode) {
            MessagePollingService.startAlertService(this);
            mainHandler2.postDelayed(new PeriodicTask(this, 0), 15000L);
            pollHandler.postDelayed(new PeriodicTask(this, 1), 20000L);
            mainHandler2.postDelayed(new PeriodicTask(this, -1), 2700000L);
            // The sync loops that onPause stopped go on (before the services exist, linkServices starts them).
            if (session2 != null && inboxSync != null) mainHandler2.post(inboxSync);
            if (session2 != null && chatSync != null) mainHandler2.post(chatSync);
        }
    }

    @Override
    public void onPause() {
        // The open chat's unsent text is kept at once, not only 350 ms after typing stops (MainActivityTask4 5).
        saveComposerDraft();
        previewsPaused = false;
        mainHandler2.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        sessionActive = false;
        if (activeRequest != null) activeRequest.close();
        mainHandler2.removeCallbacksAndMessages(null);
        mainHandler3.removeCallbacksAndMessages(null);
        mainHandler4.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);
        stopRingtone();
        if (audioRecorder != null) {
            try {
                audioRecorder.release();
            } catch (RuntimeException ignored) {
            }
            audioRecorder = null;
        }
        if (callService != null) callService.close();
        if (cacheStore != null) cacheStore.close();
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!screenStack.isEmpty()) {
            View previous = screenStack.remove(screenStack.size() - 1);
            placeScreen(previous);
            return;
        }
        if (screenExitAction != null) {
            Runnable exit = screenExitAction;
            screenExitAction = null;
            exit.run();
            return;
        }
        if (currentChat != null) {
            saveComposerDraft();
            currentChat = null;
            openConversation = null;
            selectTab(0);
            return;
        }
        if (contentContainer != null && screenRoot != tabRoot) {
            selectTab(currentTab);
            return;
        }
        if (activeSession != null && screenState != 0) {
            selectTab(0);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        Uri uri = data == null ? null : data.getData();
        FormEvidenceAttacher evidence = formEvidence;
        if (evidence != null && evidence.pendingPickTarget != null && request == evidence.pickRequestId) {
            // Files picked for a form question are read off the UI thread (TaskRunnable2 3) and then uploaded.
            QuestionView target = evidence.pendingPickTarget;
            evidence.pendingPickTarget = null;
            evidence.pickRequestId = 0;
            ArrayList<Uri> picked = new ArrayList<>();
            for (int i = 0; result == RESULT_OK && data != null && data.getClipData() != null && i < data.getClipData().getItemCount(); i++) picked.add(data.getClipData().getItemAt(i).getUri());
            if (picked.isEmpty() && result == RESULT_OK && uri != null) picked.add(uri);
            if (picked.isEmpty()) target.setStatus("", false, false);
            else new Thread(new TaskRunnable2(evidence, target, null, picked, 3), "dw-form-evidence-read").start();
            return;
        }
        switch (request) {
            case 4113:
            case 4114:
                // A form export: the bytes prepared before the picker are written where the user chose.
                if (result == RESULT_OK && uri != null && imageBytes2 != null && isCurrentKey(credentialStore)) {
                    try (java.io.OutputStream out = getContentResolver().openOutputStream(uri)) {
                        if (out == null) throw new IOException("The file cannot be opened.");
                        out.write(imageBytes2);
                        Toast.makeText(this, localize("Form exported."), Toast.LENGTH_SHORT).show();
                    } catch (IOException | RuntimeException e) {
                        Toast.makeText(this, localize("Could not save the export."), Toast.LENGTH_LONG).show();
                    }
                }
                clearSensitiveData();
                return;
            case 4115:
                if (result == RESULT_OK && uri != null) executor.execute(new DispatchRunnable(this, uri, 2));
                return;
            case 4117:
                if (result == RESULT_OK && uri != null) documentImporter.startImport(uri, new TranslationProgressUpdater(this));
                return;
            case 4116:
                if (result == RESULT_OK && uri != null && currentChat != null) {
                    // Picked while View once is on, the file is sent as a view-once photo, which ends the mode.
                    new Thread(new AttachmentPreparer(this, new PendingAttachment(activeSession, currentChat, draftLoaded), uri, 19), "dw-attachment-read").start();
                    draftLoaded = false;
                    resetTitleView(titleView);
                }
                return;
            case 4193:
                if (result == RESULT_OK && data != null) handleScannedCode(data.getStringExtra("SCAN_RESULT"));
                return;
            case 4124:
                // TaggedTask 2 decodes the photo; ContactListUpdater 24 shows it with its Remove status photo button.
                if (result == RESULT_OK && uri != null && statusImageView != null) new Thread(new TaggedTask(this, uri, statusImageView, 2), "dw-status-photo").start();
                return;
            case 4146:
                if (callSession != null) {
                    LocationOrUriCallback picked = callSession;
                    callSession = null;
                    if (result == RESULT_OK) picked.accept(uri);
                    return;
                }
            case 4121:
            case 4122:
            case 4192: {
                // PhotoSourceTask hands its receiver on as downloader, PhotoPickerClickListener 0 (Choose logo) as logoTarget.
                ByteFrameReceiver receiver = downloader != null ? downloader : logoTarget;
                downloader = null;
                logoTarget = null;
                if (result != RESULT_OK) return;
                byte[] bytes = uri != null ? readUriBytes(uri) : cameraBytes(data);
                if (bytes == null) {
                    Toast.makeText(this, localize("Could not read that photo."), Toast.LENGTH_LONG).show();
                    return;
                }
                if (receiver != null) {
                    // The photo goes through its crop (MainActivityTask3 3 reads a picked one, 2 shows the frame) before the receiver gets it.
                    if (uri != null) executor.execute(new MainActivityTask3(this, uri, "Adjust photo", true, receiver, 3));
                    else new MainActivityTask3(this, BitmapFactory.decodeByteArray(bytes, 0, bytes.length), "Adjust photo", true, receiver, 2).run();
                } else if (request == 4122 && coverTarget != null) {
                    // ContactListUpdater 22 uploads the cover (up to 8 MB) and reopens the builder with it.
                    executor.execute(new ContactListUpdater(this, uri, coverTarget, activeSession, 22));
                } else if (currentChat != null) {
                    sendImageBytes(currentChat, bytes);
                }
                return;
            }
            default:
        }
    }

    /** The thumbnail a camera app returns in its result extras, as JPEG bytes. */
    public static byte[] cameraBytes(Intent data) {
        Object extra = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        if (!(extra instanceof Bitmap)) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ((Bitmap) extra).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Override
    public void onRequestPermissionsResult(int request, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(request, permissions, results);
        boolean granted = results.length > 0;
        for (int value : results) granted &= value == PackageManager.PERMISSION_GRANTED;
        // A refusal says what needs the permission where a part has the text for it.
        String refused = request == 4128 ? "Bluetooth permission is required for nearby messaging." : request == 4118 ? "Microphone permission is needed."
                : request == 4120 && pendingAudioAction != null ? "Microphone permission is required to record your voice" : null;
        if (!granted && refused != null) Toast.makeText(this, localize(refused), Toast.LENGTH_LONG).show();
        if (request == 4123 && screenRoot != null && "permissions".equals(screenRoot.getTag())) showAppPermissions();
        if (!granted) return;
        switch (request) {
            case 4104:
            case 4123:
                MessagePollingService.startAlertService(this);
                return;
            case 4120:
                // My voice's recorder waits here for the microphone; otherwise the contacts asked.
                if (pendingAudioAction != null) {
                    pendingAudioAction.run();
                    pendingAudioAction = null;
                    return;
                }
                findDeviceContacts();
                return;
            case 4191:
                openCamera();
                return;
            case 4193:
                new MainActivityTask2(this, 27).run();
                return;
            case 4128:
                if (packLoader != null) packLoader.run();
                return;
            case 4118:
                if (colorScheme != null) colorScheme.run();
                return;
            default:
        }
    }

    /** The signed-in session under every name the screens read it by. */
    public final void applySession(Session signedIn) {
        activeSession = signedIn;
        // Each chat's stored sync cursor is kept under the account's e-mail.
        accountKey = signedIn == null ? "" : signedIn.email;
        currentSession = signedIn;
        authSession = signedIn;
        remoteSession = signedIn;
        userSession = signedIn;
        sessionInfo = signedIn;
        account = signedIn;
        currentAccount = signedIn;
        lastAccount = signedIn;
        localUserId = signedIn;
        currentConversation = signedIn;
        localeSettings = signedIn;
        sessionActive = signedIn != null;
    }

    public final String localize(String text) {
        return Localizer.translate(text, session == null ? "English" : session.getInterfaceLanguage());
    }

    public final String translate(String text) {
        return localize(text);
    }

    public final int dpToPx(int value) {
        return UiStyles.dp(this, value);
    }

    public final int dp(int value) {
        return UiStyles.dp(this, value);
    }

    // ---- the main layout: header, download banner, content, tab bar ----

    public final void buildMainLayout() {
        applySession(activeSession == null ? chatStore.loadSession() : activeSession);
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(backgroundColor);
        headerBar = createRowLayout();
        headerBar.setGravity(Gravity.CENTER_VERTICAL);
        headerBar.setPadding(dpToPx(6), dpToPx(6), dpToPx(6), dpToPx(6));
        ImageButton back = UiStyles.createIconButton(this, R.drawable.ic_dw_back, textColor, localize("Back"), false);
        back.setOnClickListener(new MainClick(this, MainClick.BACK, 0));
        back.setVisibility(View.GONE);
        headerBack = back;
        headerBar.addView(back, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        titleView = createTextView(localize("Chats"), 20, textColor, Typeface.BOLD);
        titleView.setPadding(dpToPx(8), 0, 0, 0);
        headerBar.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1f));
        ImageButton invites = UiStyles.createIconButton(this, R.drawable.ic_dw_mail, textColor, localize("Invitations"), false);
        invites.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new MainActivityTask4(this, 11)));
        anchorView = invites;
        headerBar.addView(invites, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        ImageButton menu = UiStyles.createIconButton(this, R.drawable.ic_dw_more, textColor, localize("More options"), false);
        menu.setOnClickListener(new MainActivityClickListener(this, 8));
        headerBar.addView(menu, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        rootLayout.addView(headerBar, new LinearLayout.LayoutParams(-1, -2));
        buildDownloadBanner();
        rootLayout.addView(downloadBanner, new LinearLayout.LayoutParams(-1, -2));
        buildTranslationBanner();
        rootLayout.addView(attachmentContainer, new LinearLayout.LayoutParams(-1, -2));
        contentContainer = new FrameLayout(this);
        rootLayout.addView(contentContainer, new LinearLayout.LayoutParams(-1, 0, 1f));
        tabBar = createRowLayout();
        rootLayout.addView(tabBar, new LinearLayout.LayoutParams(-1, -2));
        UiStyles.applyInsetPadding(rootLayout, 0);
        setContentView(rootLayout);
        buildTabBar();
        selectTab(0);
        updateInvitationBadge(anchorView, false);
    }

    public final void buildDownloadBanner() {
        LinearLayout banner = createColumnLayout();
        banner.setPadding(dpToPx(14), dpToPx(8), dpToPx(14), dpToPx(8));
        banner.setBackgroundColor(cardColor);
        downloadBannerTitle = createTextView("", 14, textColor, Typeface.BOLD);
        banner.addView(downloadBannerTitle);
        downloadBannerDetail = createTextView("", 12, mutedColor, Typeface.NORMAL);
        banner.addView(downloadBannerDetail);
        ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        downloadProgressBar = bar;
        downloadBannerIndicator = bar;
        banner.addView(bar, new LinearLayout.LayoutParams(-1, dpToPx(6)));
        banner.setOnClickListener(new MainActivityClickListener2(this, 18));
        banner.setVisibility(View.GONE);
        downloadBanner = banner;
    }

    /** The banner of the translation language download: title, detail, progress and a pause or resume button. */
    public final void buildTranslationBanner() {
        LinearLayout banner = createRowLayout();
        banner.setPadding(dpToPx(14), dpToPx(8), dpToPx(8), dpToPx(8));
        banner.setBackgroundColor(cardColor);
        LinearLayout texts = createColumnLayout();
        titleView2 = createTextView("", 14, textColor, Typeface.BOLD);
        texts.addView(titleView2);
        downloadDetailView = createTextView("", 12, mutedColor, Typeface.NORMAL);
        texts.addView(downloadDetailView);
        ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        progressBar = bar;
        texts.addView(bar, new LinearLayout.LayoutParams(-1, dpToPx(6)));
        banner.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
        ImageButton pause = createIconButton("Pause download", R.drawable.ic_dw_pause, false);
        pause.setOnClickListener(new MainActivityClickListener(this, 4));
        pause.setVisibility(View.GONE);
        backButton = pause;
        banner.addView(pause, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        banner.setVisibility(View.GONE);
        attachmentContainer = banner;
    }

    /** Screens: 0 chats, 1 contacts, 2 calls, 3 settings, 4 mini apps, 5 invitations, 6 status, 7 work, 8 forms. The tab bar shows five. */
    public static final int[] TAB_SCREENS = {0, 1, 2, 4, 3};
    public static final String[] TAB_LABELS = {"Chats", "Contacts", "Calls", "Apps", "Settings"};
    public static final int[] TAB_ICONS = {R.drawable.ic_dw_chats, R.drawable.ic_dw_group, R.drawable.ic_dw_call, R.drawable.ic_dw_compose, R.drawable.ic_dw_settings};

    public final void buildTabBar() {
        if (tabBar == null) return;
        tabBar.removeAllViews();
        tabBar.setBackgroundColor(surfaceColor);
        View.OnClickListener[] clicks = {new MainActivityClickListener2(this, 22), new MainActivityClickListener(this, 10), new MainActivityClickListener(this, 9), new MainActivityClickListener2(this, 9), new MainActivityClickListener(this, 1)};
        for (int i = 0; i < TAB_LABELS.length; i++) {
            int screen = TAB_SCREENS[i];
            String label = localize(TAB_LABELS[i]);
            if (screen == 0 && unreadCount > 0) label = label + " (" + unreadCount + ")";
            if (screen == 2 && mentionCount > 0) label = label + " (" + mentionCount + ")";
            Button tab = UiStyles.createTextButton(this, label, TAB_ICONS[i], screenState == screen ? accentColor : mutedColor, 48);
            tab.setTag(screen);
            tab.setOnClickListener(clicks[i]);
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, -2, 1f));
        }
    }

    public final void selectTab(int tab) {
        if (rootLayout == null || contentContainer == null) {
            if (activeSession == null) {
                showSignInScreen();
                return;
            }
            buildMainLayout();
        }
        currentTab = tab;
        returnTab = tab != 7 && tab != 8 ? 0 : tab;
        screenStack.clear();
        screenExitAction = null;
        saveComposerDraft();
        currentChat = null;
        setScreenState(tab);
        showScreen(tab);
        buildTabBar();
        if (tab == 1 && activeSession != null) executor.execute(new LoadPacksTask(this, activeSession, false));
    }

    public final void showTab(int tab) {
        selectTab(tab);
    }

    public final void openTab(int tab) {
        selectTab(tab);
    }

    public final void openSection(int section) {
        selectTab(section);
    }

    public final void selectSection(int section) {
        selectTab(section);
    }

    public final void setScreenState(int state) {
        screenState = state;
        currentScreen = state;
        if (headerBack != null) headerBack.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
    }

    /** The Invitations screen's number (5 is the admin's users list, as the first commit's redraws after a user change ask). */
    public static final int INVITATIONS = 9;

    /** Draws screen number {@code screen} into the content area. */
    public final void showScreen(int screen) {
        currentChat = null;
        setScreenState(screen);
        View view;
        switch (screen) {
            case 0:
                view = buildChatListScreen();
                setTitleText("Chats");
                break;
            case 1:
                view = buildContactsScreen();
                setTitleText("Contacts");
                break;
            case 2:
                view = buildCallsScreen();
                setTitleText("Calls");
                break;
            case 3:
                view = buildSettingsScreen2();
                setTitleText("Settings");
                break;
            case 4:
                view = buildMiniAppsScreen();
                setTitleText("Apps");
                break;
            case 5:
                view = buildUserSearch();
                setTitleText("Users");
                break;
            case INVITATIONS:
                view = buildInvitationReview();
                setTitleText("Invitations");
                break;
            case 6:
                view = buildStatusScreen();
                setTitleText("Status");
                break;
            case 7:
                view = buildWorkScreen();
                setTitleText("Work");
                break;
            default:
                view = buildFormsScreen();
                setTitleText("Forms");
                break;
        }
        tabRoot = view;
        placeScreen(view);
    }

    public final void setTitleText(String title) {
        currentTitle = title;
        if (titleView != null) titleView.setText(localize(title));
    }

    /** Replaces the content area with {@code view} and remembers it as the screen root. */
    public final void placeScreen(View view) {
        if (contentContainer == null) {
            setContentView(view);
            screenRoot = view;
            return;
        }
        contentContainer.removeAllViews();
        contentContainer.addView(view, new FrameLayout.LayoutParams(-1, -1));
        screenRoot = view;
        if (headerBack != null) headerBack.setVisibility(screenState == 0 && currentChat == null && screenStack.isEmpty() && screenExitAction == null && view == tabRoot ? View.GONE : View.VISIBLE);
    }

    public final void showScreen(View view) {
        if (contentContainer == null && activeSession != null) buildMainLayout();
        placeScreen(view);
    }

    public final void showScreen(ScrollView view, Runnable onExit) {
        showScreen(view);
        screenExitAction = onExit;
    }

    public final void showPanel(View view) {
        pushScreen(view);
    }

    public final void pushScreen(View view) {
        if (screenRoot != null) screenStack.add(screenRoot);
        showScreen(view);
    }

    public final void openScreen(View view) {
        showScreen(view);
    }

    public final void openScreen(Runnable builder) {
        builder.run();
    }

    /** Translation mode's Apply (DialogClickHandler4 3) on screen 3: the translation screen again, not the tab's first page. */
    public final void openScreen(int screen) {
        if (screen == 3 && screenRoot != tabRoot) showScreen(buildTranslationScreen());
        else selectTab(screen);
    }

    public final void showPanel(int panel) {
        selectTab(panel);
    }

    public final void showTranslationScreen(View view) {
        setTitleText("Translation");
        pushScreen(view);
    }

    public final void refreshScreen() {
        if (currentChat != null) {
            renderConversation(currentChat, false);
        } else if (contentContainer != null && screenRoot == tabRoot) {
            // A page opened from the tab (a voice's Download on Voices) stays shown.
            showScreen(currentScreen);
        }
    }

    public final void refreshScreen(int screen) {
        if (currentScreen == screen) showScreen(screen);
    }

    public final void refreshScreen(View view) {
        placeScreen(view);
    }

    public final void rebuildLayout() {
        if (activeSession == null) {
            showSignInScreen();
        } else {
            int screen = currentScreen;
            buildMainLayout();
            if (screen != 0) selectTab(screen);
        }
    }

    public final void refreshViews() {
        buildTabBar();
        refreshScreen();
    }

    public final void updateBadges() {
        // Once loaded, the account's reminders are reloaded with the badges.
        if (outbox != null) loadReminders();
        if (rootLayout != null) buildTabBar();
        if (anchorView != null) updateInvitesView(anchorView);
    }

    public final void updateInvitationBadge(View badge, boolean pending) {
        if (badge == null) return;
        badge.setAlpha(pending || mentionCount > 0 ? 1f : 0.7f);
        badge.setContentDescription(localize(pending || mentionCount > 0 ? "Invitations waiting" : "Invitations"));
    }

    public final void updateInvitesView(View badge) {
        updateInvitationBadge(badge, unreadCount > 0);
    }

    /** The screen a launch lands on: a pending route, the sign-in screen or the chat list. */
    public final void routeAfterLaunch() {
        if (isFinishing() || isDestroyed()) return;
        // First-time setup is offered until it has been finished or put off once.
        if (!getSharedPreferences("dw_config", MODE_PRIVATE).getBoolean("onboarding_complete_v1", false)) {
            new MainClick(this, MainClick.SETUP, 0).onClick(null);
        }
        Intent intent = getIntent();
        openAuthCallback(intent);
        if (activeSession == null) {
            if (screenRoot == null) showSignInScreen();
            return;
        }
        String route = intent == null ? null : intent.getStringExtra("route");
        if (route != null && handleRoute(route)) return;
        // The call sync (MainActivityTask4 mode 10) runs a few seconds after launch.
        deferredRoute = new MainActivityTask4(this, 10);
        mainHandler2.postDelayed(deferredRoute, 4000L);
        mainHandler2.postDelayed(this::loadReminders, 4000L);
        // The announcement sync (MainActivityDeferredTask 9) runs once the launch's session refresh is in.
        mainHandler2.postDelayed(new MainActivityDeferredTask(this, 9), 4000L);
        // The nickname prompt (MainActivityDeferredTask 10) then too, for an account without one.
        mainHandler2.postDelayed(new MainActivityDeferredTask(this, 10), 4000L);
        // Pending invitations then too: the badge, and at most once a day the Invitations screen (DeferredAction 3, MainActivityTask3 5).
        mainHandler2.postDelayed(this::remindInvitations, 4000L);
        // The join-request alert (MessagePollingService) opens Join requests (MainActivityTask4's default case).
        companyJoinPending = intent != null && intent.getBooleanExtra("companyJoinRequests", false);
        // The invitation alert (MessagePollingService) opens the Invitations screen.
        if (intent != null && intent.getBooleanExtra("contactRequests", false)) openNotifications();
        mainHandler2.post(new MainActivityTask4(this, 9));
        reloadChats();
        updateBadges();
        // The stored session is refreshed once a launch, so company changes (organizationId) reach it.
        refreshSession();
        ensureNearbyAccess(false, null);
        syncTranslationAccount();
        acceptPendingInvite();
    }

    /** A link opened while the app runs: the auth callback, or an invite or join link. */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openAuthCallback(intent);
        acceptPendingInvite();
        shareMiniApp(intent);
        companyJoinPending = intent.getBooleanExtra("companyJoinRequests", false);
        if (activeSession != null) mainHandler2.post(new MainActivityTask4(this, 6));
        if (activeSession != null && intent.getBooleanExtra("contactRequests", false)) openNotifications();
    }

    /** Loads the pending invitations once at a time (enabledFlag, cleared by MainActivityTask3 5). */
    public final void remindInvitations() {
        if (enabledFlag || activeSession == null || previewMode) return;
        enabledFlag = true;
        executor.execute(new DeferredAction(this, activeSession, anchorView, true, 3));
    }

    /**
     * The link the service mails to com.dw.communication://auth/callback (BackendApi.withRedirect), its values
     * in the query or the fragment: a recovery link asks for a new password, any other confirms the e-mail as
     * the typed code does (DispatchRunnable 7).
     */
    public final void openAuthCallback(Intent intent) {
        Uri link = intent == null ? null : intent.getData();
        if (link == null || !"com.dw.communication".equals(link.getScheme()) || !"auth".equals(link.getHost())) return;
        intent.setData(null);
        Uri values = Uri.parse("dw://auth/?" + link.getEncodedQuery() + "&" + link.getEncodedFragment());
        FormSubmissionSession callback = new FormSubmissionSession(false, values.getQueryParameter("type"),
                values.getQueryParameter("access_token"), values.getQueryParameter("refresh_token"),
                values.getQueryParameter("token_hash"), values.getQueryParameter("error_description"));
        executor.execute("recovery".equals(callback.formId) ? new RecoveryLink(this, callback) : new DispatchRunnable(this, callback, 7));
    }

    /** A recovery link: its access token, or the one its token hash is verified for, goes to the new-password dialog. */
    public static final class RecoveryLink implements Runnable {
        public final MainActivity activity;
        public final FormSubmissionSession link;
        public String token;
        public String message = "This password reset link is incomplete. Request a new one.";

        public RecoveryLink(MainActivity activity, FormSubmissionSession link) {
            this.activity = activity;
            this.link = link;
        }

        @Override
        public void run() {
            if (token != null) {
                if (token.isEmpty()) Toast.makeText(activity, activity.localize(message), Toast.LENGTH_LONG).show();
                else activity.showNewPasswordDialog(token);
                return;
            }
            token = (String) link.sessionSupplier;
            if (token.isEmpty() && !((String) link.validator).isEmpty()) {
                try {
                    JsonPayload answer = ((BackendApi) activity.session2.secondary).verifyOtp((String) link.validator, "recovery");
                    if (answer.ok && answer.asObject() != null) token = answer.asObject().optString("access_token");
                    else message = answer.message;
                } catch (Exception e) {
                    message = "Password reset unavailable: " + e.getMessage();
                }
            }
            activity.runOnUiThread(this);
        }
    }

    /** The new-password dialog: PasswordDialogListener hands its button to ActionClickListener12 5 with the link's token. */
    public final void showNewPasswordDialog(String token) {
        LinearLayout column = createPaddedColumn();
        EditText password = createTextInput(localize("New password"));
        EditText confirm = createTextInput(localize("Confirm password"));
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        column.addView(password, fullWidthParams());
        column.addView(confirm, fullWidthParams());
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(localize("Create a new password"))
                .setMessage(localize("Use at least 8 characters.")).setView(column)
                .setPositiveButton(localize("Save"), null).setNegativeButton(localize("Cancel"), null).create();
        dialog.setOnShowListener(new PasswordDialogListener(dialog, password, confirm, this, token));
        dialog.show();
    }

    public final boolean handleRoute(String route) {
        if (route == null || route.trim().isEmpty()) return false;
        String value = route.trim();
        if (value.startsWith("chat:")) {
            Conversation2 conversation = findConversation(value.substring(5));
            if (conversation == null) return false;
            openConversation(conversation);
            return true;
        }
        if (value.startsWith("form:")) {
            openFormLink(value.substring(5));
            return true;
        }
        switch (value) {
            case "chats":
                selectTab(0);
                return true;
            case "contacts":
                selectTab(1);
                return true;
            case "calls":
                selectTab(2);
                return true;
            case "forms":
                selectTab(8);
                return true;
            case "apps":
                selectTab(4);
                return true;
            case "settings":
                selectTab(3);
                return true;
            default:
                return false;
        }
    }

    // ---- sign-in ----

    public final void showSignInScreen() {
        applySession(null);
        syncTranslationAccount();
        // The next account's Nearby access is checked anew after its sign-in.
        directAccessGranted = false;
        adminChecked = false;
        rootLayout = null;
        contentContainer = null;
        tabBar = null;
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        column.setPadding(dpToPx(24), dpToPx(40), dpToPx(24), dpToPx(24));
        scroll.addView(column);
        column.addView(createTextView(localize("DW Communication"), 26, textColor, Typeface.BOLD));
        TextView subtitle = createTextView(localize("Chats and calls that translate as you talk."), 15, mutedColor, Typeface.NORMAL);
        subtitle.setPadding(0, dpToPx(6), 0, dpToPx(18));
        column.addView(subtitle);
        EditText email = createTextInput(localize("Email or @nickname"));
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        column.addView(email, fullWidthParams());
        EditText password = createTextInput(localize("Password"));
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        column.addView(password, fullWidthParams());
        TextView status = createTextView("", 13, mutedColor, Typeface.NORMAL);
        status.setPadding(0, dpToPx(8), 0, dpToPx(8));
        column.addView(status);
        Button signIn = createActionButton(localize("Sign in"));
        Button register = createActionButton(localize("Create account"));
        Button google = createActionButton(localize("Continue with Google"));
        Button restore = createActionButton(localize("Reset password"));
        styleButton(signIn, true);
        styleButton(register, false);
        styleButton(google, false);
        styleButton(restore, false);
        signIn.setOnClickListener(new ActionClickListener7(this, status, signIn, register, google, restore, email, password));
        column.addView(signIn, fullWidthParams());
        column.addView(register, fullWidthParams());
        column.addView(google, fullWidthParams());
        column.addView(restore, fullWidthParams());
        register.setOnClickListener(new ButtonClickListener(this, 9));
        restore.setOnClickListener(new ResetRequestClickListener(this, status, signIn, register, restore, google, email, 0));
        google.setOnClickListener(new MainClick(this, MainClick.GOOGLE, 0));
        TextView settingsLink = createTextView(localize("Data service settings"), 14, accentColor, Typeface.NORMAL);
        settingsLink.setPadding(0, dpToPx(16), 0, 0);
        settingsLink.setOnClickListener(new MainClick(this, MainClick.DATA_SERVICE, 0));
        column.addView(settingsLink);
        screenState = 0;
        currentScreen = 0;
        screenRoot = scroll;
        setContentView(scroll);
    }

    public final void onSessionExpired() {
        MessagePollingService.stopAlertService(this);
        // The ended account's chats, cursors and unread count are forgotten as sign-out does.
        chatStore.clear();
        groups.clear();
        draftName = "";
        pendingMessages.clear();
        Toast.makeText(this, localize("Your session ended. Sign in again."), Toast.LENGTH_LONG).show();
        showSignInScreen();
        updateBadges();
    }

    public final boolean handleAuthError(String error) {
        if (!BackendClient.isAuthError(error)) return false;
        onSessionExpired();
        return true;
    }

    public final boolean handleSessionError(String error) {
        return handleAuthError(error);
    }

    public final boolean handleError(String error) {
        return handleAuthError(error);
    }

    public final boolean handleFailure(String error) {
        return handleAuthError(error);
    }

    public final boolean handleKnownError(String error) {
        return handleAuthError(error);
    }

    public final boolean handleStatusError(String error) {
        return handleAuthError(error);
    }

    public final boolean handleCallFailure(String error) {
        return handleAuthError(error);
    }

    public final String describeError(String error) {
        if (error == null || error.trim().isEmpty()) return localize("Something went wrong. Try again.");
        return localize(error.trim());
    }

    public final String screenStateMessage(String error) {
        return describeError(error);
    }

    public final String companyGroupMessage(String error) {
        return describeError(error);
    }

    /** Clicks of the views MainActivity builds itself; kind picks the action, views carries its inputs. */
    public static final class MainClick implements View.OnClickListener {
        public static final int BACK = 0;
        public static final int GOOGLE = 3;
        public static final int OPEN_CHAT = 5;
        public static final int OPEN_FORM = 7;
        public static final int RUN = 10;
        public static final int DISMISS = 11;
        public static final int SIGN_IN = 13;
        public static final int NEW_FORM = 14;
        public static final int DATA_SERVICE = 15;
        /** First-time setup (OnboardingActivity); index 1 replays it as the walkthrough. */
        public static final int SETUP = 16;
        public static final int QUESTION_MENU = 17;
        public final MainActivity activity;
        public final int kind;
        public final int index;
        public final Object[] views;

        public MainClick(MainActivity activity, int kind, int index, Object... views) {
            this.activity = activity;
            this.kind = kind;
            this.index = index;
            this.views = views;
        }

        @Override
        public void onClick(View view) {
            MainActivity a = activity;
            switch (kind) {
                case BACK:
                    a.onBackPressed();
                    return;
                case GOOGLE:
                    Toast.makeText(a, a.localize("Google sign-in is not available on this phone. Use email."), Toast.LENGTH_LONG).show();
                    return;
                case OPEN_CHAT:
                    a.openConversation((Conversation2) views[0]);
                    // index 1: a Forms screen row, which opens the group's Forms and quizzes space over it.
                    if (index == 1) a.openWorkflowDialog("all", "", true);
                    return;
                case OPEN_FORM:
                    a.openFormLink((String) views[0]);
                    return;
                case RUN:
                    // index 1 runs the task on the background executor (it calls the backend).
                    if (index == 1) a.executor.execute((Runnable) views[0]); else ((Runnable) views[0]).run();
                    return;
                case SIGN_IN:
                    a.showSignInScreen();
                    return;
                case NEW_FORM:
                    a.showFormBuilder(a.loadForm("form"));
                    return;
                case DATA_SERVICE:
                    a.showDataServiceSettings();
                    return;
                case SETUP:
                    a.startActivityForResult(new Intent(a, OnboardingActivity.class).putExtra("replay", index == 1), 4105);
                    return;
                case QUESTION_MENU:
                    a.showQuestionMenu((FormState) views[0], index, (SettingsSaveTask) views[1], (AlertDialog) views[2]);
                    return;
                case DISMISS:
                    ((Dialog) views[0]).dismiss();
                    if (views.length > 1 && views[1] != null) ((Runnable) views[1]).run();
                    return;
            }
        }
    }

    // ---- views built in code ----

    public final TextView createTextView(String text, int size, int color, int style) {
        TextView view = UiStyles.createLabel(this, text, size, color, style);
        view.setIncludeFontPadding(true);
        return view;
    }

    public final TextView createLabel(String text, int size, int color, int style) {
        return createTextView(text, size, color, style);
    }

    public final View createDescription(String text, int size, int color, int style) {
        TextView view = createTextView(text, size, color, style);
        view.setPadding(0, dpToPx(2), 0, dpToPx(6));
        view.setLineSpacing(dpToPx(2), 1f);
        return view;
    }

    public final LinearLayout createColumnLayout() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    public final LinearLayout createColumn() {
        return createColumnLayout();
    }

    public final LinearLayout createVerticalLayout() {
        return createColumnLayout();
    }

    public final LinearLayout createRowLayout() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    public final LinearLayout createPaddedColumn() {
        LinearLayout layout = createColumnLayout();
        layout.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(24));
        return layout;
    }

    public final LinearLayout createDialogLayout() {
        LinearLayout layout = createColumnLayout();
        layout.setPadding(dpToPx(22), dpToPx(18), dpToPx(22), dpToPx(18));
        return layout;
    }

    public final ScrollView createScrollView() {
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(backgroundColor);
        return scroll;
    }

    public final EditText createTextInput(String hint) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setSingleLine(true);
        input.setTextSize(15f);
        input.setTextColor(textColor);
        input.setHintTextColor(mutedColor);
        input.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
        input.setBackground(createRoundedBackground(surfaceColor, dpToPx(10), dpToPx(1), dividerColor));
        return input;
    }

    public final TextView createInput(String hint) {
        return createTextInput(localize(hint));
    }

    public final TextView createSearchField(String hint) {
        EditText field = createTextInput(localize(hint));
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        return field;
    }

    public final Button createActionButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(15f);
        styleButton(button, false);
        return button;
    }

    public final void styleButton(Button button, boolean primary) {
        button.setAllCaps(false);
        button.setTextColor(primary ? Color.WHITE : accentColor);
        button.setBackground(createRoundedBackground(primary ? accentColor : surfaceColor, dpToPx(12), primary ? 0 : dpToPx(1), dividerColor));
        button.setStateListAnimator(null);
        button.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
    }

    public final void setButtonSelected(Button button, boolean selected) {
        button.setSelected(selected);
        styleButton(button, selected);
    }

    public final ImageButton createIconButton(String description, int icon, boolean filled) {
        return UiStyles.createIconButton(this, icon, accentColor, localize(description), filled);
    }

    public final ImageView createTintedIcon(int icon, String description, int color) {
        ImageView view = new ImageView(this);
        view.setImageResource(icon);
        view.setImageTintList(ColorStateList.valueOf(color));
        view.setContentDescription(localize(description));
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return view;
    }

    public final Drawable createRoundedBackground(int color, int radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        if (strokeWidth > 0) drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public final Drawable createRippleBackground(int color, int radius) {
        return new RippleDrawable(ColorStateList.valueOf(Color.argb(34, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor))),
                createRoundedBackground(color, radius, 0, 0), createRoundedBackground(Color.WHITE, radius, 0, 0));
    }

    public final TextView createEmptyView(String text) {
        TextView view = createTextView(text, 14, mutedColor, Typeface.NORMAL);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dpToPx(16), dpToPx(28), dpToPx(16), dpToPx(28));
        return view;
    }

    public final TextView createEmptyLabel(String text) {
        return createEmptyView(localize(text));
    }

    public final TextView createEmptyStateText(String text) {
        return createEmptyView(localize(text));
    }

    public final TextView createHintView(String text) {
        TextView view = createTextView(localize(text), 13, mutedColor, Typeface.NORMAL);
        view.setPadding(dpToPx(4), dpToPx(8), dpToPx(4), dpToPx(8));
        return view;
    }

    public final TextView createDivider(String text) {
        TextView view = createTextView(localize(text), 12, mutedColor, Typeface.NORMAL);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, dpToPx(10), 0, dpToPx(10));
        return view;
    }

    public final TextView callStarting(String text) {
        TextView view = createTextView(localize(text), 13, mutedColor, Typeface.NORMAL);
        view.setPadding(dpToPx(4), dpToPx(10), dpToPx(4), dpToPx(10));
        return view;
    }

    public final void addDivider(LinearLayout layout) {
        View divider = new View(this);
        divider.setBackgroundColor(dividerColor);
        layout.addView(divider, new LinearLayout.LayoutParams(-1, Math.max(1, dpToPx(1) / 2)));
    }

    public final void addSpacer(LinearLayout layout) {
        layout.addView(new View(this), new LinearLayout.LayoutParams(-1, dpToPx(12)));
    }

    public final LinearLayout.LayoutParams fullWidthParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dpToPx(6);
        return params;
    }

    public final LinearLayout.LayoutParams fullWidthLayoutParams() {
        return new LinearLayout.LayoutParams(-1, -2);
    }

    public final LinearLayout.LayoutParams endAlignedLayoutParams(boolean mine) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = mine ? Gravity.END : Gravity.START;
        params.topMargin = dpToPx(3);
        params.bottomMargin = dpToPx(3);
        if (mine) params.leftMargin = dpToPx(48); else params.rightMargin = dpToPx(48);
        return params;
    }

    public final View createTitledHeader(String title, String subtitle, Runnable onBack) {
        LinearLayout header = createRowLayout();
        header.setPadding(0, 0, 0, dpToPx(10));
        ImageButton back = UiStyles.createIconButton(this, R.drawable.ic_dw_back, textColor, localize("Back"), false);
        back.setOnClickListener(new MainClick(this, MainClick.RUN, 0, onBack));
        header.addView(back, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        LinearLayout texts = createColumnLayout();
        texts.addView(createTextView(localize(title), 20, textColor, Typeface.BOLD));
        texts.addView(createTextView(localize(subtitle), 13, mutedColor, Typeface.NORMAL));
        header.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
        return header;
    }

    public final View createSectionRow(int icon, String title, String subtitle) {
        LinearLayout row = createRowLayout();
        row.setPadding(dpToPx(6), dpToPx(10), dpToPx(6), dpToPx(10));
        row.setBackground(createRippleBackground(Color.TRANSPARENT, dpToPx(10)));
        row.addView(createTintedIcon(icon, title, accentColor), new LinearLayout.LayoutParams(dpToPx(26), dpToPx(26)));
        LinearLayout texts = createColumnLayout();
        texts.setPadding(dpToPx(12), 0, 0, 0);
        texts.addView(createTextView(localize(title), 15, textColor, Typeface.NORMAL));
        if (subtitle != null && !subtitle.isEmpty()) texts.addView(createTextView(localize(subtitle), 12, mutedColor, Typeface.NORMAL));
        row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
        return row;
    }

    public final View createOpenRow(int icon, int color, String title, String subtitle, View.OnClickListener listener) {
        LinearLayout row = createRowLayout();
        row.setPadding(dpToPx(6), dpToPx(10), dpToPx(6), dpToPx(10));
        row.setBackground(createRippleBackground(Color.TRANSPARENT, dpToPx(10)));
        row.addView(createTintedIcon(icon, title, color), new LinearLayout.LayoutParams(dpToPx(24), dpToPx(24)));
        LinearLayout texts = createColumnLayout();
        texts.setPadding(dpToPx(12), 0, 0, 0);
        texts.addView(createTextView(title, 15, textColor, Typeface.NORMAL));
        if (subtitle != null && !subtitle.isEmpty()) texts.addView(createTextView(subtitle, 12, mutedColor, Typeface.NORMAL));
        row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
        row.addView(createTintedIcon(R.drawable.ic_dw_chevron, title, mutedColor), new LinearLayout.LayoutParams(dpToPx(18), dpToPx(18)));
        row.setOnClickListener(listener);
        return row;
    }

    public final View createSwitchRow(int icon, String title, String subtitle, Switch toggle) {
        LinearLayout row = createRowLayout();
        row.setPadding(dpToPx(6), dpToPx(8), dpToPx(6), dpToPx(8));
        row.addView(createTintedIcon(icon, title, accentColor), new LinearLayout.LayoutParams(dpToPx(24), dpToPx(24)));
        LinearLayout texts = createColumnLayout();
        texts.setPadding(dpToPx(12), 0, dpToPx(8), 0);
        texts.addView(createTextView(localize(title), 15, textColor, Typeface.NORMAL));
        if (subtitle != null && !subtitle.isEmpty()) texts.addView(createTextView(localize(subtitle), 12, mutedColor, Typeface.NORMAL));
        row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
        row.addView(toggle);
        row.setOnClickListener(new SwitchClickForwarder(toggle, 1));
        return row;
    }

    public final FrameLayout createAvatarView(int sizeDp, String name, String detail, String avatarUrl) {
        FrameLayout frame = new FrameLayout(this);
        int size = dpToPx(sizeDp);
        TextView initials = createTextView(initialsOf(name), Math.max(11, sizeDp / 3), Color.WHITE, Typeface.BOLD);
        initials.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(accentColor);
        initials.setBackground(circle);
        frame.addView(initials, new FrameLayout.LayoutParams(size, size));
        frame.setContentDescription(name);
        if (avatarUrl != null && avatarUrl.startsWith("http")) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setClipToOutline(true);
            image.setBackground(circle);
            frame.addView(image, new FrameLayout.LayoutParams(size, size));
            Bitmap cached = bitmapCache.get(avatarUrl);
            if (cached != null) image.setImageBitmap(cached); else loadAvatar(avatarUrl, image);
        }
        return frame;
    }

    public static String initialsOf(String name) {
        String clean = name == null ? "" : name.trim();
        if (clean.isEmpty()) return "?";
        String[] parts = clean.split("\\s+");
        String first = parts[0].substring(0, 1);
        String last = parts.length > 1 ? parts[parts.length - 1].substring(0, 1) : "";
        return (first + last).toUpperCase(Locale.ROOT);
    }

    /** Downloads an avatar once; views that ask while it loads wait in avatarWaiters. */
    public final void loadAvatar(String url, ImageView view) {
        synchronized (avatarWaiters) {
            ArrayList waiting = (ArrayList) avatarWaiters.get(url);
            if (waiting != null) {
                waiting.add(view);
                return;
            }
            ArrayList views = new ArrayList();
            views.add(view);
            avatarWaiters.put(url, views);
        }
        loadImage(url, "", url, true);
    }

    /** Starts the download of an image into bitmapCache under {@code cacheKey}; ImageLoadRunnable hands it to the waiting views. */
    public final void loadImage(String url, String auth, String cacheKey, boolean force) {
        if (!force && bitmapCache.get(cacheKey) != null) return;
        executor.execute(new ImageLoadRunnable(this, url, auth, cacheKey, 1));
    }

    public final HttpURLConnection openConnection(int connectTimeout, int readTimeout, String url, String auth, boolean get) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestMethod(get ? "GET" : "POST");
        connection.setUseCaches(false);
        if (auth != null && !auth.isEmpty()) connection.setRequestProperty("Authorization", auth);
        return connection;
    }

    public final HttpURLConnection openConnection2(int connectTimeout, int readTimeout, String url, String auth, boolean get) throws IOException {
        return openConnection(connectTimeout, readTimeout, url, auth, get);
    }

    public static void setEnabledDimmed(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.45f);
    }

    public static void setButtonEnabled(Button button, boolean enabled) {
        setEnabledDimmed(button, enabled);
    }

    public static void clearCompoundDrawables(TextView view) {
        if (view != null) view.setCompoundDrawablesRelative(null, null, null, null);
    }

    public static void resetStatusView(TextView view) {
        view.setText("");
        view.setVisibility(View.GONE);
        clearCompoundDrawables(view);
    }

    public final void showStatus(TextView view, String text) {
        view.setText(localize(text));
        view.setTextColor(mutedColor);
        view.setVisibility(View.VISIBLE);
    }

    public final void showBusyStatus(TextView view, String text) {
        showStatus(view, text + "...");
    }

    public final void hideKeyboard(EditText field) {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(field.getWindowToken(), 0);
        field.clearFocus();
    }

    public static void scrollToBottom(ScrollView scroll) {
        scroll.post(new ScrollTask(scroll, 1));
    }

    public final boolean isScrolledNearBottom(ScrollView scroll) {
        if (scroll.getChildCount() == 0) return true;
        int bottom = scroll.getChildAt(0).getBottom();
        return bottom - (scroll.getScrollY() + scroll.getHeight()) <= dpToPx(48);
    }

    public final void updateScrollButton(ScrollView scroll, ImageButton button) {
        button.setVisibility(isScrolledNearBottom(scroll) ? View.GONE : View.VISIBLE);
    }

    public final void restoreScrollPosition(int y) {
        if (chatScroll != null) chatScroll.post(new ScrollTo(chatScroll, y));
    }

    public static final class ScrollTo implements Runnable {
        public final ScrollView scroll;
        public final int y;

        public ScrollTo(ScrollView scroll, int y) {
            this.scroll = scroll;
            this.y = y;
        }

        @Override
        public void run() {
            scroll.scrollTo(0, y);
        }
    }

    public static void selectSpinnerItem(Spinner spinner, String value) {
        if (value == null) return;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equalsIgnoreCase(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    // ---- text helpers ----

    public static String joinNonBlank(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.trim().isEmpty()) continue;
            if (builder.length() > 0) builder.append(separator);
            builder.append(part.trim());
        }
        return builder.toString();
    }

    public static String shortenText(String text) {
        if (text == null) return "";
        String clean = text.trim().replaceAll("\\s+", " ");
        return clean.length() <= 80 ? clean : clean.substring(0, 79) + "\u2026";
    }

    public static String displayNameOrText(String name, String fallback) {
        return name == null || name.trim().isEmpty() ? (fallback == null ? "" : fallback) : name.trim();
    }

    public static String normalizeSlug(String value) {
        if (value == null) return "";
        return value.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-+|-+$", "");
    }

    public static String formatClock(long millis) {
        long seconds = Math.max(0L, millis / 1000L);
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L);
    }

    public final String formatDuration(long millis) {
        long seconds = Math.max(0L, millis / 1000L);
        if (seconds < 60L) return seconds + " s";
        return formatClock(millis);
    }

    public static String formatFileSize(long bytes) {
        if (bytes < 1024L) return Math.max(0L, bytes) + " B";
        if (bytes < 1024L * 1024L) return String.format(Locale.ROOT, "%.0f KB", bytes / 1024.0);
        if (bytes < 1024L * 1024L * 1024L) return String.format(Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024.0));
        return String.format(Locale.ROOT, "%.2f GB", bytes / (1024.0 * 1024.0 * 1024.0));
    }

    public final String formatResultCount(int count) {
        return count == 1 ? localize("1 result") : count + " " + localize("results");
    }

    public static int countCheckedItems(ArrayList items) {
        int count = 0;
        for (Object item : items) {
            if (item instanceof CheckBox && ((CheckBox) item).isChecked()) count++;
            else if (item instanceof Conversation2 && ((Conversation2) item).checked) count++;
        }
        return count;
    }

    public static ArrayList getCheckedItems(ArrayList items) {
        ArrayList checked = new ArrayList();
        for (Object item : items) {
            if (item instanceof CheckBox && ((CheckBox) item).isChecked()) checked.add(((CheckBox) item).getTag());
            else if (item instanceof Conversation2 && ((Conversation2) item).checked) checked.add(item);
        }
        return checked;
    }

    public static ArrayList selectedMembers(ArrayList items) {
        return getCheckedItems(items);
    }

    public static void filterRows(String query, ArrayList rows) {
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (Object item : rows) {
            View row = (View) item;
            Object tag = row.getTag();
            String text = tag == null ? "" : String.valueOf(tag).toLowerCase(Locale.ROOT);
            row.setVisibility(needle.isEmpty() || text.contains(needle) ? View.VISIBLE : View.GONE);
        }
    }

    /** Adds the field {@code key} of {@code object} to {@code texts} when it holds text, so a translation can be written back. */
    public static void collectText(ArrayList texts, JSONObject object, String key) {
        String value = object == null ? "" : object.optString(key, "").trim();
        if (!value.isEmpty()) texts.add(new NamedJson(key, object));
    }

    public final String appVersionLabel() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName + " (" + info.getLongVersionCode() + ")";
        } catch (Exception e) {
            return "";
        }
    }

    public final String getDataUsageLabel() {
        return session != null && session.isTranslationOverMobileData() ? "Wi-Fi or mobile data" : "Wi-Fi only";
    }

    public final String getDownloadHint() {
        return "Progress is saved. Tap to manage downloads.";
    }

    // ---- screens of the tabs ----

    public final ScrollView buildChatListScreen() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        EditText search = createTextInput(localize("Search chats"));
        column.addView(search, fullWidthParams());
        TextView searchStatus = createTextView("", 12, mutedColor, Typeface.NORMAL);
        searchStatus.setVisibility(View.GONE);
        column.addView(searchStatus, fullWidthParams());
        LinearLayout people = createColumnLayout();
        people.setVisibility(View.GONE);
        column.addView(people, fullWidthParams());
        Button newGroup = createActionButton(localize("New group"));
        newGroup.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new NewGroup(this)));
        column.addView(newGroup, fullWidthParams());
        // Search everything (MainActivityTask2 6): people, chats and message words.
        Button everything = createActionButton(localize("Search everything"));
        everything.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new MainActivityTask2(this, 6)));
        column.addView(everything, fullWidthParams());
        LinearLayout list = createColumnLayout();
        column.addView(list, fullWidthParams());
        search.addTextChangedListener(new SearchTextWatcher(this, list, new int[1], new Runnable[1], mainHandler2, searchStatus, people, search, scroll));
        messageListLayout = list;
        renderConversationList(list, "");
        // The inbox sync loop (every 10 s while the chat list shows) merges the server's chats into the list.
        mainHandler2.removeCallbacks(inboxSync);
        inboxSync = new app.constraints.TaskRunnable(11, this, list, search, false);
        if (session2 != null) mainHandler2.post(inboxSync);
        return scroll;
    }

    /** The new-group dialog that ActionClickListener6 case 6 reads: name, member boxes (tag: Contact), button, avatar bytes, dialog. */
    public final void showNewGroupDialog() {
        showNewGroupDialog(true);
    }

    /** With {@code load} and no contacts kept yet (only the Contacts tab keeps them), the server's contacts load first (LoadPacksTask 1, as the tab does) and the dialog opens after. */
    public final void showNewGroupDialog(boolean load) {
        if (load && activeSession != null && chatStore.loadUsers().isEmpty()) {
            executor.execute(new InOrder(new LoadPacksTask(this, activeSession, false), () -> runOnUiThread(() -> showNewGroupDialog(false))));
            return;
        }
        LinearLayout column = createDialogLayout();
        EditText name = createTextInput(localize("Group name"));
        column.addView(name, fullWidthParams());
        ArrayList<CheckBox> boxes = new ArrayList<>();
        for (Contact contact : chatStore.loadUsers()) {
            CheckBox box = new CheckBox(this);
            box.setText(displayNameOrText(contact.displayName, contact.email));
            box.setTag(contact);
            boxes.add(box);
            column.addView(box, fullWidthParams());
        }
        if (boxes.isEmpty()) column.addView(createEmptyView(localize("No contacts yet. Find people by nickname, email or phone.")));
        TextView selected = createTextView("", 13, mutedColor, Typeface.NORMAL);
        column.addView(selected, fullWidthParams());
        byte[][] photo = new byte[1][];
        addPhotoPicker(column, photo, "Group photo", 1);
        Button create = createActionButton(localize("Create group"));
        column.addView(create, fullWidthParams());
        // "N members selected" and Create, on only with a member and a name (ChatListAdapter 20).
        ChatListAdapter counter = new ChatListAdapter(this, boxes, selected, name, create, 20);
        counter.run();
        for (CheckBox box : boxes) box.setOnCheckedChangeListener(new CheckChangeListener(counter, 1));
        addTextWatcher(name, counter);
        ScrollView scroll = createScrollView();
        scroll.addView(column);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(localize("New group")).setView(scroll).setNegativeButton(localize("Cancel"), null).create();
        create.setOnClickListener(new ActionClickListener6(this, name, boxes, create, photo, dialog));
        dialog.show();
    }

    /** A create dialog's photo button (PhotoPickerClickListener: 0 Choose logo, 1 Group photo) and its preview; the bytes go to {@code photo[0]}. */
    public final void addPhotoPicker(LinearLayout form, byte[][] photo, String description, int mode) {
        LinearLayout row = createRowLayout();
        ImageButton pick = createIconButton(description, R.drawable.ic_dw_camera, false);
        ImageView preview = new ImageView(this);
        preview.setVisibility(View.GONE);
        pick.setOnClickListener(new PhotoPickerClickListener(this, photo, preview, pick, mode));
        row.addView(pick, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        row.addView(preview, new LinearLayout.LayoutParams(dpToPx(64), dpToPx(64)));
        form.addView(row, fullWidthParams());
    }

    public static final class NewGroup implements Runnable {
        public final MainActivity activity;

        public NewGroup(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.showNewGroupDialog();
        }
    }

    public static void addTextWatcher(EditText field, Runnable onChange) {
        field.addTextChangedListener(new RunnableTextWatcher(onChange, 0));
    }

    /** One message of a nearby verified chat: sender, text and status, sent ones on the right. */
    public static LinearLayout buildVerifiedRow(MainActivity activity, String sender, String text, String status, boolean outgoing) {
        LinearLayout bubble = activity.createColumnLayout();
        bubble.setPadding(activity.dpToPx(12), activity.dpToPx(8), activity.dpToPx(12), activity.dpToPx(8));
        bubble.setBackground(activity.createRoundedBackground(outgoing ? activity.cardColor : activity.surfaceColor, activity.dpToPx(12), 1, activity.dividerColor));
        bubble.addView(activity.createTextView(sender, 12, outgoing ? activity.accentColor : activity.mutedColor, Typeface.BOLD));
        bubble.addView(activity.createTextView(text, 15, activity.textColor, Typeface.NORMAL));
        if (status != null && !status.trim().isEmpty()) bubble.addView(activity.createTextView(status, 11, activity.mutedColor, Typeface.NORMAL));
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(outgoing ? Gravity.END : Gravity.START);
        row.setPadding(0, activity.dpToPx(4), 0, activity.dpToPx(4));
        row.addView(bubble, new LinearLayout.LayoutParams(-2, -2));
        return row;
    }

    public final void renderConversationList(LinearLayout list, String query) {
        list.removeAllViews();
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        int shown = 0;
        for (Conversation2 conversation : groups) {
            if (conversation == null || conversation.archived) continue;
            String haystack = joinNonBlank(" ", conversation.title, conversation.subtitle, conversation.preview, conversation.peerNickname).toLowerCase(Locale.ROOT);
            if (!needle.isEmpty() && !haystack.contains(needle)) continue;
            list.addView(buildConversationRow(conversation), fullWidthLayoutParams());
            addDivider(list);
            shown++;
        }
        if (shown == 0) {
            list.addView(createEmptyView(localize(needle.isEmpty() ? "No chats yet. Start one from Contacts." : "No matches")));
        }
    }

    public final View buildConversationRow(Conversation2 conversation) {
        LinearLayout row = createRowLayout();
        row.setPadding(dpToPx(4), dpToPx(10), dpToPx(4), dpToPx(10));
        row.setBackground(createRippleBackground(Color.TRANSPARENT, dpToPx(10)));
        String title = displayNameOrText(conversation.title, conversation.peerNickname);
        row.addView(createAvatarView(44, title, "", conversation.avatarUrl), new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        LinearLayout texts = createColumnLayout();
        texts.setPadding(dpToPx(12), 0, dpToPx(8), 0);
        TextView name = createTextView(title, 16, textColor, conversation.unreadCount > 0 ? Typeface.BOLD : Typeface.NORMAL);
        name.setSingleLine(true);
        texts.addView(name);
        TextView preview = createTextView(shortenText(displayNameOrText(conversation.preview, conversation.subtitle)), 13, mutedColor, Typeface.NORMAL);
        preview.setSingleLine(true);
        texts.addView(preview);
        row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
        if (conversation.unreadCount > 0) {
            TextView badge = createTextView(String.valueOf(conversation.unreadCount), 12, Color.WHITE, Typeface.BOLD);
            badge.setGravity(Gravity.CENTER);
            badge.setPadding(dpToPx(7), dpToPx(2), dpToPx(7), dpToPx(2));
            badge.setBackground(createRoundedBackground(accentColor, dpToPx(10), 0, 0));
            row.addView(badge);
        }
        row.setOnClickListener(new MainClick(this, MainClick.OPEN_CHAT, 0, conversation));
        row.setOnLongClickListener(new ChatLongClick(this, conversation));
        row.setTag(title);
        return row;
    }

    public static final class ChatLongClick implements View.OnLongClickListener {
        public final MainActivity activity;
        public final Conversation2 conversation;

        public ChatLongClick(MainActivity activity, Conversation2 conversation) {
            this.activity = activity;
            this.conversation = conversation;
        }

        @Override
        public boolean onLongClick(View view) {
            activity.showChatMenu(conversation);
            return true;
        }
    }

    public final ScrollView buildContactsScreen() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        LinearLayout actions = createRowLayout();
        Button find = createActionButton(localize("Find people"));
        find.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new MainActivityTask2(this, 17)));
        actions.addView(find, new LinearLayout.LayoutParams(0, -2, 1f));
        Button invite = createActionButton(localize("Invite"));
        invite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { showInviteOptions(); }
        });
        LinearLayout.LayoutParams inviteParams = new LinearLayout.LayoutParams(0, -2, 1f);
        inviteParams.leftMargin = dpToPx(8);
        actions.addView(invite, inviteParams);
        Button people = createActionButton(localize("People"));
        people.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new MainActivityTask2(this, 7)));
        actions.addView(people, inviteParams);
        column.addView(actions, fullWidthParams());
        LinearLayout qrActions = createRowLayout();
        Button scan = createActionButton(localize("Scan QR"));
        scan.setOnClickListener(new MainActivityClickListener2(this, 15));
        qrActions.addView(scan, new LinearLayout.LayoutParams(0, -2, 1f));
        Button myQr = createActionButton(localize("My QR"));
        myQr.setOnClickListener(new MainClick(this, MainClick.RUN, 1, new ContactListUpdater(this, activeSession, new MainActivityCallbacks(this, 1), "https://play.google.com/store/apps/details?id=" + getPackageName())));
        qrActions.addView(myQr, inviteParams);
        Button phone = createActionButton(localize("Phone contacts"));
        phone.setOnClickListener(new ButtonClickListener(this, 6));
        qrActions.addView(phone, inviteParams);
        column.addView(qrActions, fullWidthParams());
        LinearLayout list = createColumnLayout();
        column.addView(list, fullWidthParams());
        ArrayList<Contact> contacts = chatStore.loadUsers();
        if (contacts.isEmpty()) {
            list.addView(createEmptyView(localize("No contacts yet. Find people by nickname, email or phone.")));
        }
        for (Contact contact : contacts) {
            LinearLayout row = createRowLayout();
            row.setPadding(dpToPx(4), dpToPx(8), dpToPx(4), dpToPx(8));
            String name = displayNameOrText(contact.displayName, contact.email);
            row.addView(createAvatarView(40, name, "", contact.avatarUrl), new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40)));
            LinearLayout texts = createColumnLayout();
            texts.setPadding(dpToPx(12), 0, 0, 0);
            texts.addView(createTextView(name, 15, textColor, Typeface.NORMAL));
            texts.addView(createTextView(joinNonBlank(" \u00b7 ", contact.nickname == null || contact.nickname.isEmpty() ? "" : "@" + contact.nickname, contact.language), 12, mutedColor, Typeface.NORMAL));
            row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
            row.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new OpenDirectChat(this, contact)));
            list.addView(row, fullWidthLayoutParams());
            addDivider(list);
        }
        return scroll;
    }

    public static final class OpenDirectChat implements Runnable {
        public final MainActivity activity;
        public final Contact contact;

        public OpenDirectChat(MainActivity activity, Contact contact) {
            this.activity = activity;
            this.contact = contact;
        }

        @Override
        public void run() {
            activity.openDirectChat(contact.email, contact.displayName, contact.nickname, contact.avatarUrl, "", contact.email);
        }
    }

    public final ScrollView buildCallsScreen() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        LinearLayout header = createRowLayout();
        header.addView(createTextView(localize("Recent calls"), 16, textColor, Typeface.BOLD), new LinearLayout.LayoutParams(0, -2, 1f));
        LinearLayout list = createColumnLayout();
        ImageButton refresh = createIconButton("Refresh calls", R.drawable.ic_dw_refresh, false);
        refresh.setOnClickListener(new ToolbarClickListener(this, list, refresh, 0));
        header.addView(refresh, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        column.addView(header, fullWidthLayoutParams());
        Button newCall = createActionButton(localize("New call"));
        newCall.setOnClickListener(new ButtonClickListener(this, 27));
        column.addView(newCall, fullWidthParams());
        column.addView(list, fullWidthParams());
        refreshCalls(list, refresh);
        return scroll;
    }

    public final ScrollView buildFormsScreen() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Forms, polls and workflows"), 16, textColor, Typeface.BOLD));
        column.addView(createDescription(localize("Create a form or poll in a chat, or open the ones shared with you."), 13, mutedColor, Typeface.NORMAL));
        Button create = createActionButton(localize("Create form"));
        create.setOnClickListener(new MainClick(this, MainClick.NEW_FORM, 0));
        column.addView(create, fullWidthParams());
        Button workflows = createActionButton(localize("Workflows"));
        workflows.setOnClickListener(new WorkflowClick(this));
        column.addView(workflows, fullWidthParams());
        LinearLayout list = createColumnLayout();
        column.addView(list, fullWidthParams());
        int shown = 0;
        for (Conversation2 conversation : groups) {
            if (conversation == null || !"Group".equalsIgnoreCase(conversation.type)) continue;
            list.addView(createOpenRow(R.drawable.ic_dw_form, accentColor, displayNameOrText(conversation.title, conversation.id),
                    localize("Forms in this group"), new MainClick(this, MainClick.OPEN_CHAT, 1, conversation)));
            shown++;
        }
        if (shown == 0) list.addView(createEmptyView(localize("Forms shared in your groups appear here.")));
        return scroll;
    }

    public static final class WorkflowClick implements View.OnClickListener {
        public final MainActivity activity;

        public WorkflowClick(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // The Workflows space over the viewer's groups, tied to no chat.
            activity.showFormsSpace("workflow", "", false);
        }
    }

    public final ScrollView buildMiniAppsScreen() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Mini apps"), 20, textColor, Typeface.BOLD));
        column.addView(createOpenRow(R.drawable.ic_dw_star, accentColor, localize("Spiritual"), localize("Single Person"), new ButtonClickListener(this, 17)));
        column.addView(createOpenRow(R.drawable.ic_dw_star, accentColor, localize("Games"), localize("Single Person"), new ButtonClickListener(this, 18)));
        column.addView(createOpenRow(R.drawable.ic_dw_group, accentColor, localize("Two Player"), localize("Together, online, or with Eagle AI"), new ButtonClickListener(this, 20)));
        column.addView(createOpenRow(R.drawable.ic_dw_group, accentColor, localize("Group Games"), localize("Play together"), new ButtonClickListener(this, 21)));
        addSpacer(column);
        addMiniAppCards(column, "Single Person", "Spiritual");
        return scroll;
    }

    public final void addMiniAppCards(LinearLayout column, String audience, String genre) {
        List apps = MiniAppCatalog2.findByAudienceAndGenre(audience, genre);
        if (apps.isEmpty()) {
            column.addView(createEmptyView(localize("No apps here yet.")));
            return;
        }
        for (Object item : apps) {
            MiniAppInfo app = (MiniAppInfo) item;
            LinearLayout card = createColumnLayout();
            card.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
            card.setBackground(createRoundedBackground(surfaceColor, dpToPx(14), dpToPx(1), dividerColor));
            // The cover: a catalog entry's from its address (ContactListUpdater 9, kept in the cache), else the bundled one; a plain placeholder when neither is here.
            ImageView cover = new ImageView(this);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cover.setBackground(createRoundedBackground(cardColor, dpToPx(10), 0, 0));
            File cached = new File(new File(getCacheDir(), "miniapp-covers"), app.id + ".img");
            int bundled = app.coverResourceName == null ? 0 : getResources().getIdentifier(app.coverResourceName, "drawable", getPackageName());
            if (app.cover != null && app.cover.startsWith("https://")) {
                cover.setTag(app.cover);
                if (cached.isFile()) cover.setImageBitmap(BitmapFactory.decodeFile(cached.getPath()));
                else executor.execute(new ContactListUpdater(app.cover, cached, app.cover, cover));
            } else if (bundled != 0) cover.setImageResource(bundled);
            card.addView(cover, new LinearLayout.LayoutParams(-1, dpToPx(120)));
            card.addView(createTextView(localize(app.title), 16, textColor, Typeface.BOLD));
            card.addView(createTextView(localize(app.subtitle), 13, mutedColor, Typeface.NORMAL));
            if (app.badge != null && !app.badge.isEmpty()) card.addView(createTextView(localize(app.badge), 12, accentColor, Typeface.NORMAL));
            card.setOnClickListener(new MiniAppClickListener(this, app, 0));
            card.setContentDescription(app.title);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = dpToPx(10);
            column.addView(card, params);
        }
    }

    public final ScrollView buildStatusScreen() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        LinearLayout header = createRowLayout();
        header.addView(createTextView(localize("Status updates"), 16, textColor, Typeface.BOLD), new LinearLayout.LayoutParams(0, -2, 1f));
        LinearLayout list = createColumnLayout();
        ImageButton refresh = createIconButton("Refresh status updates", R.drawable.ic_dw_refresh, false);
        refresh.setOnClickListener(new ToolbarClickListener(this, list, refresh, 1));
        header.addView(refresh, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        column.addView(header, fullWidthLayoutParams());
        Button post = createActionButton(localize("Post a status"));
        post.setOnClickListener(new ActivityActionClickListener(this, 11));
        statusFeed = list;
        column.addView(post, fullWidthParams());
        column.addView(list, fullWidthParams());
        refreshStatuses(list, refresh);
        return scroll;
    }

    public final View buildWorkScreen() {
        ActivityStateCheck check = new ActivityStateCheck(this, sessionInfo, session2, session.resolveSupabaseUrl(), 0);
        // The work screen reads its host as (session, check, activity).
        ArrayList<Conversation2> groupChats = new ArrayList<>();
        for (Conversation2 chat : groups) if ("Group".equalsIgnoreCase(chat.type)) groupChats.add(chat);
        return new FormController(this, groupChats, check, new BackendClient(currentSession, check, this));
    }

    public final ScrollView buildSettingsScreen2() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        if (activeSession != null) {
            LinearLayout profile = createRowLayout();
            String name = displayNameOrText(activeSession.displayName, activeSession.email);
            profile.addView(createAvatarView(52, name, "", activeSession.avatarUrl), new LinearLayout.LayoutParams(dpToPx(52), dpToPx(52)));
            LinearLayout texts = createColumnLayout();
            texts.setPadding(dpToPx(12), 0, 0, 0);
            texts.addView(createTextView(name, 17, textColor, Typeface.BOLD));
            texts.addView(createTextView(joinNonBlank(" \u00b7 ", activeSession.nickname == null || activeSession.nickname.isEmpty() ? "" : "@" + activeSession.nickname, activeSession.email), 13, mutedColor, Typeface.NORMAL));
            profile.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
            profile.setOnClickListener(new MainActivityClickListener2(this, 14));
            column.addView(profile, fullWidthLayoutParams());
            addSpacer(column);
        }
        column.addView(createOpenRow(R.drawable.ic_dw_settings, accentColor, localize("General"), localize("Language, data service and storage"), new MainActivityClickListener2(this, 2)));
        column.addView(createOpenRow(R.drawable.ic_dw_translate, accentColor, localize("Translation"), localize("Languages, phone translation and downloads"), new MainActivityClickListener2(this, 18)));
        column.addView(createOpenRow(R.drawable.ic_dw_speaker, accentColor, localize("Voices"), localize("Spoken translation and voices"), new MainActivityClickListener2(this, 25)));
        column.addView(createOpenRow(R.drawable.ic_dw_star, accentColor, localize("Jatayu AI"), "", new ButtonClickListener(this, 1)));
        column.addView(createOpenRow(R.drawable.ic_dw_alert, accentColor, localize("Notifications"), localize("Alerts and calls"), new MainActivityClickListener2(this, 19)));
        column.addView(createOpenRow(R.drawable.ic_dw_lock, accentColor, localize("Privacy"), localize("Who can find you and what is shared"), new MainActivityClickListener2(this, 7)));
        column.addView(createOpenRow(R.drawable.ic_dw_edit, accentColor, localize("Theme"), localize("Colors and style"), new MainActivityClickListener2(this, 3)));
        column.addView(createOpenRow(R.drawable.ic_dw_edit, accentColor, localize("Style"), localize(AppPrefs.elementThemeLabel(this)), new View.OnClickListener() {
            public void onClick(View v) { showStylePicker(); }
        }));
        column.addView(createOpenRow(R.drawable.ic_dw_edit, accentColor, localize("Motion"), localize(AppPrefs.bubbleMotionLabel(this)), new MainActivityClickListener2(this, 6)));
        column.addView(createOpenRow(R.drawable.ic_dw_check, accentColor, localize("App permissions"), localize("Microphone, camera, contacts"), new MainActivityClickListener2(this, 12)));
        column.addView(createOpenRow(R.drawable.ic_dw_company, accentColor, localize("Access"), localize("Company, people, attendance and documents"), new MainActivityClickListener(this, 15)));
        column.addView(createOpenRow(R.drawable.ic_dw_settings, accentColor, localize("First-time setup"), localize("Languages, offline tools, notifications and calls"), new MainClick(this, MainClick.SETUP, 0)));
        column.addView(createOpenRow(R.drawable.ic_dw_chats, accentColor, localize("One-minute walkthrough"), localize("Messages, translation, calls, voice, polls and forms"), new MainClick(this, MainClick.SETUP, 1)));
        column.addView(createOpenRow(R.drawable.ic_dw_star, accentColor, localize("Saved messages"), "", new MainActivityClickListener2(this, 16)));
        column.addView(createOpenRow(R.drawable.ic_dw_updates, accentColor, localize("Status"), "", new MainActivityClickListener2(this, 24)));
        column.addView(createOpenRow(R.drawable.ic_dw_alert, accentColor, localize("Notices"), "", new MainClick(this, MainClick.RUN, 0, new AnnouncementScreens(this, 0))));
        // Redrawn by the access check (MainActivityTask3 4); the row checks again before it opens.
        column.addView(createOpenRow(R.drawable.ic_dw_lock, accentColor, localize("Nearby direct"),
                directAccessGranted ? localize("Encrypted messages to phones nearby") : "", new MainActivityClickListener2(this, 20)));
        if (activeSession != null && (activeSession.admin || ChatUtils.isPrivilegedEmailAddress(activeSession.email))) {
            column.addView(createOpenRow(R.drawable.ic_dw_edit, accentColor, localize("Send announcement"), "", new MainClick(this, MainClick.RUN, 0, new AnnouncementScreens(this, 1))));
        }
        column.addView(createOpenRow(R.drawable.ic_dw_document, accentColor, localize("Licenses"), "", new MainActivityClickListener2(this, 27)));
        column.addView(createOpenRow(R.drawable.ic_dw_alert, accentColor, localize("About"), "", new ActivityActionClickListener(this, 4)));
        column.addView(createOpenRow(R.drawable.ic_dw_download, accentColor, localize("Check for updates"), "", new ButtonClickListener(this, 3)));
        if (activeSession != null) {
            column.addView(createOpenRow(R.drawable.ic_dw_close, warningColor, localize("Sign out"), "", new MainActivityClickListener(this, 0)));
        }
        TextView version = createTextView(appVersionLabel(), 12, mutedColor, Typeface.NORMAL);
        version.setPadding(0, dpToPx(16), 0, 0);
        column.addView(version);
        return scroll;
    }

    public final ScrollView buildSettingsScreen() {
        return buildSettingsScreen2();
    }

    public final ScrollView buildGeneralSettings() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("General"), 20, textColor, Typeface.BOLD));
        column.addView(createOpenRow(R.drawable.ic_dw_translate, accentColor, localize("App language"), LanguageUtils.languageDisplayName(session.getInterfaceLanguage()), new MainActivityClickListener2(this, 5)));
        column.addView(createOpenRow(R.drawable.ic_dw_settings, accentColor, localize("Data service"), session.getBackendProvider(), new MainClick(this, MainClick.DATA_SERVICE, 0)));
        column.addView(createOpenRow(R.drawable.ic_dw_download, accentColor, localize("Data and storage"), localize(getDataUsageLabel()), new ButtonClickListener(this, 15)));
        column.addView(createOpenRow(R.drawable.ic_dw_profile, accentColor, localize("Account"), "", new ButtonClickListener(this, 9)));
        column.addView(createOpenRow(R.drawable.ic_dw_alert, accentColor, localize("Help"), "", new ButtonClickListener(this, 13)));
        column.addView(createOpenRow(R.drawable.ic_dw_mail, accentColor, localize("Send feedback"), "", new ActivityActionClickListener(this, 18)));
        return scroll;
    }

    /** The data service form; ActionClickListener's default branch saves it and rebuilds the services. */
    public final void showDataServiceSettings() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Data service"), 20, textColor, Typeface.BOLD));
        Spinner provider = new Spinner(this);
        provider.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Back4App", "Supabase"}));
        provider.setSelection(session.isSupabase() ? 1 : 0);
        column.addView(provider, fullWidthParams());
        // The provider's line and its panel follow its choice (BackgroundTaskRunner 22); the relay stays apart.
        TextView line = createTextView("", 13, mutedColor, Typeface.NORMAL);
        column.addView(line, fullWidthParams());
        LinearLayout legacy = createColumnLayout();
        column.addView(legacy, fullWidthParams());
        EditText appId = settingField(legacy, "Application ID", session.getApplicationId());
        EditText serverUrl = settingField(legacy, "Server URL", session.getServerUrl());
        EditText clientKey = settingField(legacy, "Client key", session.getClientKey());
        EditText relayUrl = settingField(column, "Relay URL", session.getRelayUrl());
        EditText relayToken = settingField(column, "Relay token", session.getRelayToken());
        LinearLayout cloud = createColumnLayout();
        column.addView(cloud, fullWidthParams());
        EditText supabaseUrl = settingField(cloud, "Supabase URL", session.getSupabaseUrl());
        EditText anonKey = settingField(cloud, "Supabase anon key", session.getSupabaseAnonKey());
        BackgroundTaskRunner panels = new BackgroundTaskRunner(provider, legacy, cloud, line, 22);
        panels.run();
        provider.setOnItemSelectedListener(new SpinnerSelectionListener2(panels, 3));
        EditText encryption = settingField(column, "Message encryption key", session.encryptionKey());
        encryption.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button save = createActionButton(localize("Save"));
        styleButton(save, true);
        save.setOnClickListener(new ActionClickListener(this, provider, appId, serverUrl, clientKey, relayUrl, relayToken, supabaseUrl, anonKey, encryption, -1));
        column.addView(save, fullWidthParams());
        if (rootLayout == null) {
            Button back = createActionButton(localize("Back to sign in"));
            back.setOnClickListener(new MainClick(this, MainClick.SIGN_IN, 0));
            column.addView(back, fullWidthParams());
            screenRoot = scroll;
            setContentView(scroll);
        } else {
            pushScreen(scroll);
        }
    }

    public final EditText settingField(LinearLayout column, String label, String value) {
        column.addView(createTextView(localize(label), 12, mutedColor, Typeface.NORMAL), fullWidthParams());
        EditText field = createTextInput(localize(label));
        field.setText(value);
        column.addView(field, fullWidthLayoutParams());
        return field;
    }

    public final Switch createSettingSwitch(boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        Switch toggle = new Switch(this);
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(listener);
        return toggle;
    }

    public final ScrollView buildNotificationSettings() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Notifications"), 20, textColor, Typeface.BOLD));
        Switch alerts = createSettingSwitch(((SharedPreferences) session.preferences).getBoolean("reliable_alerts", false), new SettingsToggleListener(this, 0));
        alertSwitch = alerts;
        column.addView(createSwitchRow(R.drawable.ic_dw_alert, "Reliable alerts", "Keeps a small notification so messages and calls arrive on time.", alerts));
        Switch background = new Switch(this);
        background.setChecked(session.isBackgroundAlertsEnabled());
        background.setOnCheckedChangeListener(new CheckedChangeListener3(this, new boolean[1], background, 0));
        column.addView(createSwitchRow(R.drawable.ic_dw_alert, "Reliable background alerts", "Keep message and call alerts active", background));
        Switch overlay = new Switch(this);
        overlay.setChecked(((SharedPreferences) session.preferences).getBoolean("escalation_overlay", false));
        overlay.setOnCheckedChangeListener(new CheckChangeListener2(this, overlay, 2));
        column.addView(createSwitchRow(R.drawable.ic_dw_alert, "Important messages on top", "Show important messages above other apps", overlay));
        column.addView(createSwitchRow(R.drawable.ic_dw_call, "Full-screen calls", "Show incoming calls over the lock screen.", createSettingSwitch(false, new SettingsToggleListener(this, 1))));
        column.addView(createOpenRow(R.drawable.ic_dw_speaker, accentColor, localize("Play call tone"), "", new MainActivityClickListener(this, 12)));
        column.addView(createOpenRow(R.drawable.ic_dw_alert, accentColor, localize("Send a test notification"), "", new MainActivityClickListener(this, 2)));
        return scroll;
    }

    public final ScrollView buildPrivacySettings() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Privacy"), 20, textColor, Typeface.BOLD));
        SharedPreferences prefs = (SharedPreferences) session.preferences;
        column.addView(createSwitchRow(R.drawable.ic_dw_pin, "Share location in attendance", "Used only when you check in.", createSettingSwitch(prefs.getBoolean("location_sharing", false), new SettingsToggleListener(this, 2))));
        column.addView(createSwitchRow(R.drawable.ic_dw_share, "Share verified models with nearby devices", "", createSettingSwitch(false, new SettingsToggleListener(this, 3))));
        column.addView(createOpenRow(R.drawable.ic_dw_alert, accentColor, localize("Battery and background"), "", new MainActivityClickListener(this, 18)));
        column.addView(createOpenRow(R.drawable.ic_dw_lock, accentColor, localize("What is shared"), "", new ActivityActionClickListener(this, 21)));
        Button publish = createActionButton(localize("Publish this device"));
        publish.setOnClickListener(new PublishClickListener(this, publish, 0));
        column.addView(publish, fullWidthParams());
        return scroll;
    }

    public final ScrollView buildTranslationScreen() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Translation"), 20, textColor, Typeface.BOLD));
        column.addView(createDescription(localize("Messages are translated into") + " " + session.getTranslationLanguage(), 13, mutedColor, Typeface.NORMAL));
        SharedPreferences prefs = (SharedPreferences) session.preferences;
        column.addView(createSwitchRow(R.drawable.ic_dw_translate, "Translate inside chats", "Show the translation under each message.", createSettingSwitch(prefs.getBoolean("inline_translation", false), new SettingsToggleListener(this, 5))));
        column.addView(createSwitchRow(R.drawable.ic_dw_speaker, "Speak translations", "", createSettingSwitch(prefs.getBoolean("spoken_translation", false), new SettingsToggleListener(this, 6))));
        column.addView(createSwitchRow(R.drawable.ic_dw_download, "Translate on this phone", "Works offline after the languages are downloaded.", createSettingSwitch(prefs.getBoolean("on_device_translation", true), new SettingsToggleListener(this, 7))));
        column.addView(createSwitchRow(R.drawable.ic_dw_translate, "Translate online", "Sends text to the data service when the phone cannot translate it.", createSettingSwitch(prefs.getBoolean("online_translation_opt_in", false), new SettingsToggleListener(this, 8))));
        if (translationManager != null && translationManager.usageLogger.isAdmin()) column.addView(createSwitchRow(R.drawable.ic_dw_settings, "Translation diagnostics", "", createSettingSwitch(((SharedPreferences) translationManager.usageLogger.secondary).getBoolean("enabled", false), new SettingsToggleListener(this, 4))));
        boolean[] busy = new boolean[1];
        Switch mobile = new Switch(this);
        mobile.setChecked(session.isTranslationOverMobileData());
        mobile.setOnCheckedChangeListener(new CheckedChangeListener3(this, busy, mobile, 1));
        mobileDataSwitch = mobile;
        column.addView(createSwitchRow(R.drawable.ic_dw_download, "Download over mobile data", "", mobile));
        LinearLayout statusRow = createRowLayout();
        iconView = createTextView("", 12, mutedColor, Typeface.BOLD);
        statusRow.addView(iconView);
        statusText = createTextView(formatLanguages(getTargetLanguage(currentChat)) + "  \u00b7  " + localize(getDataUsageLabel()), 13, mutedColor, Typeface.NORMAL);
        statusText.setPadding(dpToPx(8), 0, dpToPx(8), 0);
        statusRow.addView(statusText, new LinearLayout.LayoutParams(0, -2, 1f));
        Button prepare = createActionButton(localize("Prepare"));
        prepare.setOnClickListener(new MainActivityClickListener(this, 4));
        prepareButton = prepare;
        statusRow.addView(prepare);
        column.addView(statusRow, fullWidthParams());
        column.addView(createOpenRow(R.drawable.ic_dw_download, accentColor, localize("Language downloads"), "", new MainActivityClickListener(this, 5)));
        column.addView(createOpenRow(R.drawable.ic_dw_settings, accentColor, localize("Translation mode"), translationModeLabel(session.getTranslationEngineMode()), new MainClick(this, MainClick.RUN, 0, (Runnable) this::showTranslationModeDialog)));
        column.addView(createOpenRow(R.drawable.ic_dw_mic, accentColor, localize("Translator"), localize("Listen and translate as people speak"), new MainClick(this, MainClick.RUN, 0, (Runnable) this::showLiveTranslator)));
        return scroll;
    }

    // ---- chats ----

    public final void reloadChats() {
        groups = chatStore.loadConversations();
        conversations = groups;
        // The store keeps no preview: each row reads its last stored message again.
        for (Conversation2 chat : groups) if (!chat.messages.isEmpty()) chat.preview = getMessagePreview(chat.messages.get(chat.messages.size() - 1));
        if (currentChat != null) {
            Conversation2 refreshed = findConversation(currentChat.id);
            if (refreshed != null) currentChat = refreshed;
        }
        updateBadges();
        // The list keeps the query of its Search chats field (the inbox sync's field).
        if (currentChat == null && screenState == 0 && messageListLayout != null) renderConversationList(messageListLayout,
                inboxSync instanceof app.constraints.TaskRunnable ? String.valueOf(((EditText) ((app.constraints.TaskRunnable) inboxSync).extra).getText()) : "");
    }

    public final void refreshChatList(int screen) {
        chatStore.updateConversationCache(groups);
        if (currentChat == null && screenState == screen && contentContainer != null) showScreen(screen);
        updateBadges();
    }

    public final void refreshConversations(int screen) {
        reloadChats();
        refreshChatList(screen);
        // The inbox sync brings a chat not stored yet; onInboxLoaded opens it if pendingConversationId names it.
        if (inboxSync == null) return;
        mainHandler2.removeCallbacks(inboxSync);
        mainHandler2.post(inboxSync);
    }

    public final Conversation2 findConversation(String id) {
        if (id == null) return null;
        for (Conversation2 conversation : groups) {
            if (conversation != null && (id.equals(conversation.id) || id.equals(conversation.key))) return conversation;
        }
        return null;
    }

    public final Conversation2 findGroup(String id) {
        Conversation2 conversation = findConversation(id);
        return conversation != null && "group".equals(conversation.type) ? conversation : conversation;
    }

    public final void findConversation() {
        Conversation2 conversation = resolveChat();
        if (conversation != null) openConversation(conversation);
    }

    /** The chat chosen in the people dialogs (pendingConversationId, once listed), else activeChatId, else the launch intent, else the chat open before. */
    public final Conversation2 resolveChat() {
        Conversation2 pending = ChatUtils.isBlank(pendingConversationId) ? null : findConversation(pendingConversationId);
        if (pending != null) {
            pendingConversationId = "";
            return pending;
        }
        if (activeChatId != null) {
            Conversation2 named = findConversation(activeChatId);
            if (named != null) return named;
        }
        Intent intent = getIntent();
        String fromIntent = intent == null ? null : intent.getStringExtra("conversation_id");
        Conversation2 launched = findConversation(fromIntent);
        if (launched != null) return launched;
        return currentChat != null ? currentChat : openConversation;
    }

    public final void openConversation() {
        openConversation(resolveChat());
    }

    public final void openConversation(Conversation2 conversation) {
        openConversation(conversation, true);
    }

    public final void openConversation(Conversation2 conversation, boolean markSeen) {
        if (conversation == null) {
            selectTab(currentTab);
            return;
        }
        if (contentContainer == null) buildMainLayout();
        // Another chat, not the open one's copy that a reload swapped in (reloadChats): the same chat keeps its View once and catch-up window.
        if (currentChat == null || !conversation.id.equals(currentChat.id)) {
            // The chat left keeps its unsent text (saveComposerDraft reads the open chat).
            saveComposerDraft();
            replyTarget = null;
            draftLoaded = false;
            // The catch-up's window: the messages unread as the chat opens (ChatActionRunnable 24 reads it while the chat stays open);
            // the chat's first sync answer builds it again over the messages it brings, with this unread count (ChatListAdapter).
            messageCache = new ChatHistoryWindow(conversation.messages, conversation.unreadCount);
            windowAwaitsSync = true;
            filterText = computeConversationKey();
            draftText = conversation.id;
        }
        currentChat = conversation;
        openConversation = conversation;
        activeChatId = conversation.id;
        counter++;
        userScrolled = false;
        formatDuration = true;
        screenStack.clear();
        screenExitAction = null;
        // A chat is drawn on screen 0, over the chat list it came from.
        setScreenState(0);
        currentScreen = 0;
        renderConversation(conversation, markSeen);
        // Incoming messages with no translation yet (the chat's language changed) are translated into it now.
        translateUntranslated(conversation);
    }

    /** Asks a translation of each incoming message of the chat that has none yet. */
    public final void translateUntranslated(Conversation2 conversation) {
        for (ChatMessage message : conversation.messages.toArray(new ChatMessage[0])) if (!message.mine && translationOf(message).isEmpty()) translateMessage(message, null, false, false);
    }

    public final void showConversation(Conversation2 conversation, boolean markSeen) {
        openConversation(conversation, markSeen);
    }

    public final void selectChat(Conversation2 conversation, boolean markSeen) {
        openConversation(conversation, markSeen);
    }

    public final void refreshChat() {
        if (currentChat != null) renderConversation(currentChat, false);
    }

    public final void refreshConversation(Conversation2 conversation) {
        refreshConversation(conversation, false);
    }

    public final void refreshConversation(Conversation2 conversation, boolean markSeen) {
        if (conversation != null && conversation == currentChat) renderConversation(conversation, markSeen);
        else refreshChatList(0);
    }

    /** Draws the chat: its header, the messages and the composer. */
    public final void renderConversation(Conversation2 conversation, boolean markSeen) {
        setTitleText(draftLoaded ? "View once message" : displayNameOrText(conversation.title, conversation.peerNickname));
        LinearLayout screen = createColumnLayout();
        // The chat's saved look (Chat theme, ChatThemes), none for "Match app": its screen here, its bubbles in buildMessageRow.
        ChatTheme theme = ChatThemes.findTheme(getSharedPreferences("eagle_chat_theme", 0).getString(conversation.id, ""));
        if (theme != null) screen.setBackgroundColor(theme.background);
        LinearLayout actions = createRowLayout();
        actions.setPadding(dpToPx(8), 0, dpToPx(8), 0);
        TextView subtitle = createTextView(displayNameOrText(conversation.statusText, conversation.subtitle), 12, theme == null ? mutedColor : theme.secondaryText, Typeface.NORMAL);
        actions.addView(subtitle, new LinearLayout.LayoutParams(0, -2, 1f));
        ImageButton call = createIconButton("Call", R.drawable.ic_dw_call, false);
        call.setOnClickListener(new ChatClickListener(this, false, conversation, 0));
        actions.addView(call, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        ImageButton menu = createIconButton("Chat options", R.drawable.ic_dw_more, false);
        menu.setOnClickListener(new ChatClickListener2(this, conversation, 0));
        actions.addView(menu, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        // Catch up: where I was mentioned and what was asked of me among the recent messages (ChatActionRunnable 24).
        ImageButton catchUp = createIconButton("Catch up", R.drawable.ic_dw_updates, false);
        catchUp.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new ChatActionRunnable(this, conversation, 24)));
        actions.addView(catchUp, actions.indexOfChild(menu), new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        screen.addView(actions, new LinearLayout.LayoutParams(-1, -2));
        // The chat's pinned forms bar; its viewer is the signed-in user's id.
        // A direct chat's bar lists the viewer's forms and the private approvals with its peer.
        boolean direct = "Direct".equalsIgnoreCase(conversation.type);
        if (StreamUtils.isUuid(conversation.id) || direct) screen.addView(new FormsPinView(this, direct ? "" : conversation.id, session.getUserId(),
                new PrivateChatSession(lastSyncTime4, this, conversation, currentSession, session2, session.getUserId())), new LinearLayout.LayoutParams(-1, -2));
        ScrollView scroll = createScrollView();
        if (theme != null) scroll.setBackgroundColor(theme.background);
        LinearLayout list = createColumnLayout();
        list.setPadding(dpToPx(10), dpToPx(6), dpToPx(10), dpToPx(6));
        scroll.addView(list);
        chatScroll = scroll;
        messageList = list;
        // New last messages animate in; DispatchRunnable2 17 joins a sender's run of bubbles after each change.
        boolean[] passPosted = new boolean[1];
        list.setOnHierarchyChangeListener(new ChildAnimationListener(passPosted, list, new DispatchRunnable2(passPosted, list, 17), new long[1], this));
        screen.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1f));
        ImageButton toBottom = createIconButton("Scroll to the newest message", R.drawable.ic_dw_chevron, false);
        toBottom.setRotation(90f);
        toBottom.setVisibility(View.GONE);
        toBottom.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new ScrollTask(scroll, 1)));
        actions.addView(toBottom, 1, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        scroll.setOnScrollChangeListener(new ScrollSyncListener(this, conversation, list, scroll, toBottom));
        scroll.setOnTouchListener(new ScrollTouchListener(this, scroll));
        LinearLayout composer = createRowLayout();
        composer.setPadding(dpToPx(8), dpToPx(6), dpToPx(8), dpToPx(6));
        EditText input = createTextInput(localize("Message"));
        input.setSingleLine(false);
        input.setMaxLines(5);
        inputField = input;
        if (replyTarget != null) input.setHint(localize("Reply to") + " " + shortenText(getMessagePreview(replyTarget)));
        input.setOnFocusChangeListener(new ScrollFocusListener(this, new boolean[1], input, scroll));
        // "+" opens the form builder for this chat.
        ImageButton newForm = createIconButton("New form", R.drawable.ic_dw_add, false);
        newForm.setOnClickListener(new MainClick(this, MainClick.NEW_FORM, 0));
        composer.addView(newForm, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        composer.addView(input, new LinearLayout.LayoutParams(0, -2, 1f));
        ImageButton attach = createIconButton("Attach file", R.drawable.ic_dw_attach, false);
        attach.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new ComposerTool(this, 0)));
        composer.addView(attach, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        ImageButton photo = createIconButton("Photo or camera", R.drawable.ic_dw_photo, false);
        photo.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new ComposerTool(this, 3)));
        composer.addView(photo, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        ImageButton voiceNote = createIconButton("Voice note", R.drawable.ic_dw_mic, false);
        voiceNote.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new ComposerTool(this, 1)));
        composer.addView(voiceNote, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        // Video notes: the interest goes to the administrator (MainActivityTask5 0, from the chat composer).
        ImageButton videoNote = createIconButton("Video note", R.drawable.ic_dw_camera, false);
        videoNote.setOnClickListener(new MainClick(this, MainClick.RUN, 1, new MainActivityTask5(this, activeSession, 0)));
        composer.addView(videoNote, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        ImageButton quickReplies = createIconButton("Quick replies", R.drawable.ic_dw_reply, false);
        quickReplies.setOnClickListener(new ViewClickHandler(this, input, 8));
        composer.addView(quickReplies, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        ImageButton viewOnce = createIconButton("View once", R.drawable.ic_dw_lock, false);
        viewOnce.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new ComposerTool(this, 2)));
        composer.addView(viewOnce, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        ImageButton send = createIconButton("Send", R.drawable.ic_dw_send, true);
        sendButton = send;
        // The keyboard's Send action taps Send.
        input.setImeOptions(EditorInfo.IME_ACTION_SEND);
        input.setOnEditorActionListener(new EnterKeyClickListener(send));
        composer.addView(send, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)));
        // Proofreading: its correction bar over the composer, and its control before Send.
        composerController = new ChatPanel(this, input, new ConditionalBooleanSupplier(this, conversation, input, 0), new ContextKeySupplier(this, conversation, 0), new ContextKeySupplier(this, conversation, 1));
        screen.addView(composerController, new LinearLayout.LayoutParams(-1, -2));
        ImageButton proofread = createIconButton("Proofreading", R.drawable.ic_dw_check, false);
        proofread.setOnClickListener(new OpenProofreading(this));
        composer.addView(proofread, composer.indexOfChild(send), new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        // The composer's watcher (SearchTextWatcher2) keeps the text's English correction and enables the writing
        // suggestion's control only when there is one (RemoveClickListener 14 offers it); @ names show above the composer.
        Payload[] writing = new Payload[1];
        ImageButton suggest = createIconButton("Writing suggestion", R.drawable.ic_dw_edit, false);
        suggest.setEnabled(false);
        suggest.setAlpha(0.45f);
        suggest.setOnClickListener(new RemoveClickListener(this, input, writing, 14));
        composer.addView(suggest, composer.indexOfChild(send), new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        // The formatting toolbar over the composer: EditorToolbarAction 1-9 (styles, lists, a link, clear).
        LinearLayout formats = createRowLayout();
        String[] marks = {"B", "I", "U", "S", "</>", "\u2022", "1.", localize("Link"), localize("Clear")};
        for (int i = 0; i < marks.length; i++) {
            TextView mark = createTextView(marks[i], 15, accentColor, Typeface.BOLD);
            mark.setPadding(dpToPx(12), dpToPx(4), dpToPx(12), dpToPx(4));
            mark.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new EditorToolbarAction(this, input, i + 1)));
            formats.addView(mark);
        }
        TextView symbols = createTextView(localize("Symbols"), 15, accentColor, Typeface.BOLD);
        symbols.setPadding(dpToPx(12), dpToPx(4), dpToPx(12), dpToPx(4));
        symbols.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new ComposerTool(this, 4)));
        formats.addView(symbols);
        HorizontalScrollView formatBar = new HorizontalScrollView(this);
        formatBar.addView(formats);
        screen.addView(formatBar, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout mentions = createRowLayout();
        mentions.setVisibility(View.GONE);
        screen.addView(mentions, new LinearLayout.LayoutParams(-1, -2));
        String[] sent = {""}, languages = new String[1], translations = new String[1], phonetics = new String[1];
        TextView phonetic = new TextView(this);
        input.addTextChangedListener(new SearchTextWatcher2(this, sent, phonetic, languages, translations, phonetics, input, writing, suggest, conversation, mentions));
        // Translate before sending (ActionClickListener7 3): its status line over the composer keeps the translation that Send reuses.
        phonetic.setVisibility(View.GONE);
        screen.addView(phonetic, new LinearLayout.LayoutParams(-1, -2));
        ImageButton translate = createIconButton("Translate", R.drawable.ic_dw_translate, false);
        translate.setOnClickListener(new ActionClickListener7(this, input, sent, languages, translations, phonetic, conversation, phonetics, 3));
        composer.addView(translate, composer.indexOfChild(send), new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        // The chat's unsent text comes back (saveComposerDraft keeps it), as a new revision of the composer.
        DraftEntry draft = getToolbarController().getDraft(computeConversationKey(), conversation.id);
        input.setText(ChatUtils.applyStoredSpans(draft.text, draft.formatting));
        // Send: the check before sending when review is on (RemoveClickListener 15), then the send (ActionClickListener 0),
        // whose DraftSaveCallback clears the input while it still shows this account's chat.
        send.setOnClickListener(new RemoveClickListener(composerController, new ActionClickListener(this, conversation, input, mentions, send, sent, languages, translations, phonetic, phonetics), send, 15));
        searchQuery = computeConversationKey();
        authToken = conversation.id;
        screen.addView(composer, new LinearLayout.LayoutParams(-1, -2));
        placeScreen(screen);
        renderChatMessages(conversation, list);
        // The chat's sync loop (every 15 s while it stays open) brings in its new and changed messages.
        mainHandler2.removeCallbacks(chatSync);
        chatSync = new TaskRunnable2(this, conversation, list, scroll, 6);
        if (session2 != null) mainHandler2.post(chatSync);
        if (markSeen) markMessagesSeen(conversation);
        scrollToBottom(scroll);
        // Link previews of the rows in view are bound once the rows are laid out.
        scroll.post(new DeferredTask3(list, scroll, this, conversation));
    }

    /** Opens the on-device grammar dialog; a change there closes the composer's open correction. */
    public static final class OpenProofreading implements View.OnClickListener {
        public final MainActivity activity;

        public OpenProofreading(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            new GrammarDialog(activity, new MainActivityDeferredTask(activity, 3));
        }
    }

    /** The composer's attachment (0: a document picked, read by AttachmentPreparer 19), voice-note (1), View once (2) and photo (3) icons, and the format row's Symbols (4). */
    public static final class ComposerTool implements Runnable {
        public final MainActivity activity;
        public final int kind;

        public ComposerTool(MainActivity activity, int kind) {
            this.activity = activity;
            this.kind = kind;
        }

        @Override
        public void run() {
            if (kind == 0) {
                Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
                activity.startActivityForResult(Intent.createChooser(pick, activity.localize("Attach file")), 4116);
            } else if (kind == 1) {
                activity.showVoiceNoteDialog();
            } else if (kind == 3) {
                activity.showAttachmentOptions(activity.inputField);
            } else if (kind == 4) {
                activity.showSymbols(activity.inputField);
            } else {
                // The next message or photo can be opened once; the title says so until it is sent (DraftSaveCallback).
                activity.draftLoaded = !activity.draftLoaded;
                if (activity.draftLoaded) activity.titleView.setText(activity.localize("View once message"));
                else activity.resetTitleView(activity.titleView);
            }
        }
    }

    /** The voice-note recorder: ClickListener 7 records and stops, RemoveClickListener 12 sends, ClearFieldsListener 1 cleans up. */
    public final void showVoiceNoteDialog() {
        LinearLayout column = createDialogLayout();
        TextView status = createTextView(localize("Tap Record to start."), 14, mutedColor, Typeface.NORMAL);
        column.addView(status);
        Button record = createActionButton(localize("Record"));
        column.addView(record, fullWidthParams());
        Button send = createActionButton(localize("Send"));
        send.setEnabled(false);
        column.addView(send, fullWidthParams());
        boolean[] sent = new boolean[1];
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(localize("Voice note")).setView(column).setNegativeButton(localize("Cancel"), null).create();
        record.setOnClickListener(new ClickListener(this, status, record, send, 7));
        send.setOnClickListener(new RemoveClickListener(this, sent, dialog, 12));
        dialog.setOnDismissListener(new ClearFieldsListener(this, sent, 1));
        dialog.show();
    }

    public final void renderChatMessages(Conversation2 conversation, LinearLayout list) {
        list.removeAllViews();
        attachmentCache.clear();
        if (conversation.messages.isEmpty()) {
            list.addView(createEmptyView(localize("No messages yet. Say hello.")));
            return;
        }
        // A copy: DeferredMediaTask 0 adds its voice note from a pool thread.
        for (ChatMessage message : conversation.messages.toArray(new ChatMessage[0])) {
            list.addView(buildMessageRow(message), endAlignedLayoutParams(message.mine));
        }
    }

    public final void renderMessages(Conversation2 conversation, LinearLayout list, ScrollView scroll) {
        renderChatMessages(conversation, list);
        if (formatDuration) scrollToBottom(scroll);
    }

    public final void renderMessages(LinearLayout list) {
        if (currentChat != null) renderChatMessages(currentChat, list);
    }

    public final void refreshChatView(Conversation2 conversation, LinearLayout list, ScrollView scroll) {
        if (conversation != null && conversation == currentChat && list == messageList) renderMessages(conversation, list, scroll);
    }

    public final void finishChatRender(Conversation2 conversation, LinearLayout list, ScrollView scroll) {
        if (conversation == currentChat && formatDuration) scrollToBottom(scroll);
    }

    public final void refreshVisibleRows() {
        if (currentChat != null && messageList != null) renderChatMessages(currentChat, messageList);
    }

    public final View buildMessageRow(ChatMessage message) {
        BubbleView bubble = new BubbleView(this);
        bubble.setTag(message);
        bubble.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
        bubble.setBackground(createRoundedBackground(message.mine ? cardColor : surfaceColor, dpToPx(14), message.mine ? 0 : dpToPx(1), dividerColor));
        // The open chat's saved look (Chat theme): my bubbles in its accent, the others' in its bubble colour (DispatchRunnable2 17
        // paints them), its text colours.
        ChatTheme theme = currentChat == null ? null : ChatThemes.findTheme(getSharedPreferences("eagle_chat_theme", 0).getString(currentChat.id, ""));
        if (theme != null) bubble.bubbleColor = message.mine ? theme.accent : theme.bubble;
        int textColor = theme == null ? this.textColor : theme.text, mutedColor = theme == null ? this.mutedColor : theme.secondaryText;
        if (!message.mine && currentChat != null && "Group".equalsIgnoreCase(currentChat.type)) {
            TextView sender = createTextView(senderName(message), 12, accentColor, Typeface.BOLD);
            sender.setTag("eg-sender");
            sender.setOnClickListener(new MessageActionListener(this, message, 1));
            bubble.addView(sender);
        }
        if (message.replyToText != null && !message.replyToText.isEmpty()) bubble.addView(createTextView(message.replyToText, 12, mutedColor, Typeface.ITALIC));
        TextView body = createTextView(getMessagePreview(message), 15, textColor, Typeface.NORMAL);
        // Its formatting spans (bold, links, ...) as the first commit shows a message's text (ChatListAdapter 4).
        if (!message.deleted && message.attachments != null && !"[]".equals(message.attachments)) body.setText(ChatUtils.buildLinkedText(message.body, message.attachments, new ModelDataCallback(this, currentChat, 1)));
        body.setTextIsSelectable(true);
        body.setOnLongClickListener(new MessageLongClick(this, message));
        bubble.addView(body);
        // A team form's link (CommunicatorUtils.parseTeamFormLink) keeps its form's key, as PublishTask sets it, and shows the form's card.
        if (message.language == null || message.language.isEmpty()) message.language = CommunicatorUtils.parseTeamFormLink(message.mediaType, message.mediaUrl).replaceFirst("^vps:", "");
        if (!message.language.isEmpty()) bubble.addView(buildFormCard(message));
        // Every row keeps a translation view for a translation that comes in later (TranslationResultCallback), hidden while empty.
        String translated = translationOf(message);
        TextView translation = createTextView(translated, 14, mutedColor, Typeface.ITALIC);
        translation.setVisibility(!translated.isEmpty() && !translated.equals(message.body) ? View.VISIBLE : View.GONE);
        bubble.addView(translation);
        attachmentCache.put(getMessageKey(message), translation);
        translation.setOnClickListener(new RemoveClickListener(this, message, translation, 26));
        String state = message.mine ? (message.deliveryState == null ? "" : message.deliveryState) : "";
        TextView meta = createTextView(joinNonBlank(" \u00b7 ", AccountStore.timeLabel(message.time), localize(state), message.important ? localize("Important") : ""), 11, "failed".equals(state) ? warningColor : mutedColor, Typeface.NORMAL);
        bubble.addView(meta);
        // My reaction as set now (summary), else as the local store kept it (myReaction), the others' (reaction) and how many reacted.
        String myReaction = joinNonBlank(" ", message.summary != null ? message.summary : message.myReaction, message.reaction, message.reactionCount > 1 ? String.valueOf(message.reactionCount) : "");
        if (!myReaction.isEmpty()) {
            TextView reaction = createTextView(myReaction, 15, textColor, Typeface.NORMAL);
            reaction.setOnClickListener(new MessageActionListener(this, message, 2));
            bubble.addView(reaction);
        }
        bubble.setOnLongClickListener(new MessageLongClick(this, message));
        if (message.viewOnce && !message.mine) bubble.setOnClickListener(new DialogClickListener2(this, true, message, body));
        else if (message.mediaType != null && !message.mediaType.isEmpty()) bubble.setOnClickListener(new MessageActionListener(this, message, 5));
        // A file or photo with its address (not a view-once one) is saved on this phone by MessageActionListener's default case.
        if (!message.viewOnce && message.mediaUrl != null && message.mediaUrl.startsWith("http")) {
            TextView save = createTextView(localize("Save on this phone"), 13, accentColor, Typeface.BOLD);
            save.setOnClickListener(new MessageActionListener(this, message, 7));
            bubble.addView(save);
        }
        // The fluid and glass styles draw the bubble once it sits in its row.
        bubble.post(new ViewStyler(bubble, 1));
        return bubble;
    }

    /**
     * A form's card in its message: its title and status as the form lookups (eventBus) hold them. A form not held is
     * looked up once (ContactListUpdater 27; BackgroundTaskRunner 11 keeps the answer and redraws the rows); one whose
     * lookup failed offers Retry (MessageActionListener 0).
     */
    public final View buildFormCard(ChatMessage message) {
        String key = message.language;
        eventBus.updateKey(currentSession, computeConversationKey(), session.resolveSupabaseUrl());
        LinearLayout card = createColumnLayout();
        TextView text = createTextView("", 14, accentColor, Typeface.BOLD);
        text.setTag("form:" + key);
        card.addView(text);
        // The card's tap offers its actions once its form is loaded (replaceFormPreview).
        card.setTag(message);
        replaceFormPreview(card, key);
        if (eventBus.staleKeys.contains(key)) {
            Button retry = createActionButton(localize("Retry"));
            retry.setOnClickListener(new MessageActionListener(this, message, 0));
            card.addView(retry);
        } else if (eventBus.get(currentSession, computeConversationKey(), key) == null) {
            for (Object pending : eventBus.pendingKeys) if (key.equals(((TimedValue2) pending).value) && ((TimedValue2) pending).timestamp == eventBus.version) return card;
            TimedValue2 lookup = new TimedValue2(eventBus.version, key);
            eventBus.pendingKeys.add(lookup);
            executor.execute(new ContactListUpdater(this, key, currentSession, lookup, 27));
        }
        return card;
    }

    public static final class MessageLongClick implements View.OnLongClickListener {
        public final MainActivity activity;
        public final ChatMessage message;

        public MessageLongClick(MainActivity activity, ChatMessage message) {
            this.activity = activity;
            this.message = message;
        }

        @Override
        public boolean onLongClick(View view) {
            activity.openMessageActions(message);
            return true;
        }
    }

    public final void markMessagesSeen(Conversation2 conversation) {
        // A sync answering after the app closed marks nothing seen: its executor is shut down.
        if (isDestroyed()) return;
        boolean unread = conversation.unreadCount > 0;
        conversation.unreadCount = 0;
        for (ChatMessage message : conversation.messages) {
            if (!message.mine && !message.read) unread = true;
            if (!message.mine) message.read = true;
        }
        if (!unread) return;
        chatStore.updateConversationCache(groups);
        updateBadges();
        // The read receipt goes to the server (ChatActionRunnable 6, dw_mark_conversation_read).
        executor.execute(new ChatActionRunnable(this, conversation, 6));
    }

    /** Appends a message typed in the chat and sends it on a background thread. */
    public final void sendText(Conversation2 conversation, String text, boolean silent) {
        sendText(conversation, text, silent, "[]");
    }

    /** formatting: the text's spans as ChatUtils.buildSpanJson writes them (bold, links, mentions). */
    public final void sendText(Conversation2 conversation, String text, boolean silent, String formatting) {
        sendText(conversation, text, silent, formatting, "", "");
    }

    /** With the translation made before sending and its language (sendTextMessage), which go with the message to its readers. */
    public final void sendText(Conversation2 conversation, String text, boolean silent, String formatting, String targetLanguage, String translation) {
        if (conversation == null || text == null || text.trim().isEmpty()) return;
        if (previewMode) {
            Toast.makeText(this, localize("Preview only. No message was sent."), Toast.LENGTH_SHORT).show();
            return;
        }
        String sendId = UUID.randomUUID().toString();
        Session sender = activeSession;
        ChatMessage message = new ChatMessage(sendId, sender == null ? "" : sender.email, text.trim(), "", targetLanguage, translation, AccountStore.currentTimeLabel(), true, true, "", "", "sending");
        message.clientMessageId = sendId;
        message.attachments = formatting;
        // As the server's copy has it (BackendClient.parseMessage), so a sent and a pending message join one run.
        message.senderEmail = message.sender;
        if (replyTarget != null) {
            // The quote of the message replied to goes with the reply, as the composer's send does.
            message.replyToText = replyTarget.deleted || replyTarget.hidden ? "" : senderName(replyTarget) + ": " + shortenText(replyTarget.body);
            replyTarget = null;
            if (inputField != null) inputField.setHint(localize("Message"));
        }
        appendMessage(conversation, message);
        synchronized (starredIds) {
            starredIds.add(sendId);
        }
        executor.execute(new MainActivityUiTask(this, conversation, message, sender, sendId, !silent));
    }

    public final void appendMessage(Conversation2 conversation, ChatMessage message) {
        conversation.messages.add(message);
        conversation.preview = getMessagePreview(message);
        conversation.lastActivityAt = java.time.Instant.now().toString();
        chatStore.updateConversationCache(groups);
        onMessageAdded(conversation, message);
    }

    public final void onMessageAdded(Conversation2 conversation, ChatMessage message) {
        if (conversation != currentChat || messageList == null) {
            refreshChatList(0);
            return;
        }
        if (conversation.messages.size() == 1) messageList.removeAllViews();
        messageList.addView(buildMessageRow(message), endAlignedLayoutParams(message.mine));
        if (chatScroll != null && (message.mine || formatDuration)) scrollToBottom(chatScroll);
    }

    public final void applyChange(Conversation2 conversation, ChatMessage message) {
        chatStore.updateConversationCache(groups);
        if (conversation == currentChat) refreshVisibleRows();
    }

    /** Translates the message into {@code language}, the "Translate to" choice. */
    public final void editMessage(ChatMessage message, String language) {
        if (translationManager == null || message.body == null || message.body.trim().isEmpty()) return;
        translationManager.translateText(message.body, "Auto", language, buildRecentContext(currentChat, message.body), false,
                new TranslationCallback(this, currentChat, message, language, 3));
    }

    public final void copyToClipboard(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard == null) return;
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        Toast.makeText(this, localize("Copied"), Toast.LENGTH_SHORT).show();
    }

    public final void scrollToMessage(Conversation2 conversation, LinearLayout list, ScrollView scroll, int index) {
        if (conversation != currentChat || index < 0 || index >= list.getChildCount()) return;
        View row = list.getChildAt(index);
        scroll.post(new ScrollTo(scroll, Math.max(0, row.getTop() - dpToPx(24))));
    }

    public final void onScrolledToBottom(Conversation2 conversation, LinearLayout list, ScrollView scroll) {
        if (conversation != currentChat) return;
        formatDuration = true;
        markMessagesSeen(conversation);
    }

    public final void onMessagesScrolled(Conversation2 conversation, LinearLayout list, ScrollView scroll) {
        userScrolled = !isScrolledNearBottom(scroll);
        formatDuration = !userScrolled;
        if (!userScrolled) onScrolledToBottom(conversation, list, scroll);
    }

    public final void followUpScroll(Conversation2 conversation, LinearLayout list, ScrollView scroll) {
        if (conversation == currentChat && formatDuration) scrollToBottom(scroll);
    }

    public final void restoreScroll(Conversation2 conversation, LinearLayout list, ScrollView scroll) {
        followUpScroll(conversation, list, scroll);
    }

    public final void updateScrollState() {
        if (chatScroll != null) formatDuration = isScrolledNearBottom(chatScroll);
    }

    public final void updateScrollState(Conversation2 conversation, LinearLayout list, ScrollView scroll) {
        if (conversation == currentChat) formatDuration = isScrolledNearBottom(scroll);
    }

    /**
     * Key of the signed-in account on its data service, "" when signed out. Work started for one
     * account checks it before touching the screen; LocalChatStore keeps its per-account lists under
     * it, so it holds no URL.
     */
    public final String computeConversationKey() {
        Session signedIn = activeSession;
        if (signedIn == null) return "";
        return session.getBackendProvider() + ":" + AccountStore.normalizeKey(signedIn.email);
    }

    public final String buildSessionKey() {
        Session signedIn = activeSession;
        return (signedIn == null ? "" : AccountStore.normalizeKey(signedIn.email)) + "|" + session.resolveSupabaseUrl();
    }

    public final String buildContactKey(Conversation2 conversation) {
        return buildSessionKey() + "|" + (conversation == null ? "" : conversation.id);
    }

    public final String directChatId(String userId) {
        Session signedIn = activeSession;
        String own = signedIn == null ? "" : AccountStore.normalizeKey(signedIn.email);
        String peer = AccountStore.normalizeKey(userId);
        return own.compareTo(peer) <= 0 ? "dm:" + own + ":" + peer : "dm:" + peer + ":" + own;
    }

    public final void openDirectChat(String peerId, String displayName, String nickname, String avatarUrl, String publicKey, String label) {
        String id = directChatId(peerId);
        Conversation2 conversation = findConversation(id);
        if (conversation == null) {
            conversation = new Conversation2(id, displayNameOrText(displayName, nickname), label, "direct", 0, false);
            conversation.peerEmail = peerId;
            conversation.peerNickname = nickname;
            conversation.avatarUrl = avatarUrl;
            conversation.subtitle = label;
            conversation.lastActivityAt = java.time.Instant.now().toString();
            groups.add(0, conversation);
            chatStore.updateConversationCache(groups);
        }
        openConversation(conversation);
    }

    public static String getMessageKey(ChatMessage message) {
        return getStableId(message);
    }

    public final String messageKey(ChatMessage message) {
        return getStableId(message);
    }

    public static String getStableId(ChatMessage message) {
        if (message == null) return "";
        if (message.remoteId != null && !message.remoteId.isEmpty()) return message.remoteId;
        if (message.clientMessageId != null && !message.clientMessageId.isEmpty()) return message.clientMessageId;
        return message.id == null ? "" : message.id;
    }

    public static String getMessagePreview(ChatMessage message) {
        return BackendClient.messagePreview(message);
    }

    public static String previewText(ChatMessage message) {
        return shortenText(getMessagePreview(message));
    }

    /** The language the message was written in, as the sender's phone gave it; Auto (detect it) when it gave none or said Auto. */
    public static String getSenderLabel(ChatMessage message) {
        String language = message == null || message.sourceLang == null ? "" : message.sourceLang.trim();
        return language.isEmpty() || language.equalsIgnoreCase("Auto") ? "Auto" : TranslationEngine.canonicalLanguage(language);
    }

    /** The sender's name as the bubble, alerts and quotes show it. */
    public static String senderName(ChatMessage message) {
        if (message == null) return "";
        return displayNameOrText(message.senderNickname, displayNameOrText(message.sender, message.senderEmail));
    }

    public static String serializeMessages(ArrayList<ChatMessage> messages) {
        StringBuilder builder = new StringBuilder();
        for (ChatMessage message : messages) {
            builder.append(getStableId(message)).append('\u0001')
                    .append(message.body).append('\u0001')
                    .append(message.translation).append('\u0001')
                    .append(message.deliveryState).append('\u0001')
                    .append(message.edited).append('\u0001')
                    .append(message.deleted).append('\u0002');
        }
        return builder.toString();
    }

    public static ChatMessage messageForRow(View row, ArrayList<ChatMessage> messages, int index) {
        return index >= 0 && index < messages.size() ? messages.get(index) : null;
    }

    public static boolean isPhotoMessage(ChatMessage message) {
        return hasImageMime(message);
    }

    public static boolean hasImageMime(ChatMessage message) {
        return message != null && message.mediaType != null && message.mediaType.toLowerCase(Locale.ROOT).startsWith("image");
    }

    public final String getTargetLanguage(Conversation2 conversation) {
        if (conversation != null && conversation.translationLanguage != null && !conversation.translationLanguage.isEmpty()) return conversation.translationLanguage;
        return session.getTranslationLanguage(conversation == null ? "" : conversation.id);
    }

    public final String chatLanguage(Conversation2 conversation) {
        return getTargetLanguage(conversation);
    }

    public final String targetLanguageOf(Conversation2 conversation) {
        return getTargetLanguage(conversation);
    }

    /** The language messages in the conversation are translated into. */
    public final String getCounterpartLanguage(Conversation2 conversation) {
        return getTargetLanguage(conversation);
    }

    public final String getLanguageCode() {
        return LanguageUtils.normalizeLanguageCode(getTargetLanguage(currentChat));
    }

    public final String getSelectedLanguage() {
        return getTargetLanguage(currentChat);
    }

    public final String getTranslationTarget(ChatMessage message) {
        if (message.targetLang != null && !message.targetLang.isEmpty()) return message.targetLang;
        return getTargetLanguage(currentChat);
    }

    public final String getTranslationLanguage(ChatMessage message) {
        return getTranslationTarget(message);
    }

    public final String translationOf(ChatMessage message) {
        return message.translation == null ? "" : message.translation.trim();
    }

    public final String getTranslatedText(ChatMessage message) {
        String translated = translationOf(message);
        return translated.isEmpty() ? getMessagePreview(message) : translated;
    }

    /** The message's translation, else the draft held for review, else null. */
    public final String lookupTranslation(ChatMessage message) {
        String translated = translationOf(message);
        if (!translated.isEmpty()) return translated;
        TranslationReview review = findTranslationReview(message);
        return review == null ? null : review.text;
    }

    public final boolean needsInlineTranslation(Conversation2 conversation) {
        return conversation != null && ((SharedPreferences) session.preferences).getBoolean("inline_translation", false);
    }

    public final boolean isChatVisible(Conversation2 conversation) {
        return conversation != null && conversation == currentChat && !isFinishing() && !isDestroyed();
    }

    public final String getDeliveryError(ChatMessage message) {
        return "failed".equals(message.deliveryState) && message.sendError != null ? message.sendError : "";
    }

    /** The translation a tap on it speaks (RemoveClickListener 26); with none, its review or its text shows. */
    public final String getBlockReason(ChatMessage message) {
        return translationOf(message);
    }

    public final String getPeerUsername(Conversation2 conversation) {
        return displayNameOrText(conversation.peerEmail, conversation.peerNickname);
    }

    public static String buildRecentContext(Conversation2 conversation, String exclude) {
        if (conversation == null) return "";
        StringBuilder builder = new StringBuilder();
        int start = Math.max(0, conversation.messages.size() - 6);
        for (int i = start; i < conversation.messages.size(); i++) {
            ChatMessage message = conversation.messages.get(i);
            String text = getMessagePreview(message);
            if (text.isEmpty() || text.equals(exclude)) continue;
            builder.append(message.mine ? "Me" : senderName(message)).append(": ").append(shortenText(text)).append('\n');
        }
        return builder.toString().trim();
    }

    public final void translateMessage(ChatMessage message) {
        // The send task calls this from its worker thread: the row shows its new state on the UI thread first.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new MessageTranslate(this, message));
            return;
        }
        // A sync that found only a new state (a read receipt) redraws the message's row here too; a message
        // with no row yet (the chat list's sync put it into the open chat before the chat's own sync) gets one.
        int index = currentChat == null || messageList == null ? -1 : currentChat.messages.indexOf(message);
        if (index >= 0 && index <= messageList.getChildCount()) {
            if (index < messageList.getChildCount()) messageList.removeViewAt(index);
            messageList.addView(buildMessageRow(message), index, endAlignedLayoutParams(message.mine));
        }
        if (translationManager == null || message.body == null || message.body.trim().isEmpty()) return;
        // A row holding its translation into its language (a saved correction too) keeps it.
        if (!translationOf(message).isEmpty() && getTranslationTarget(message).equalsIgnoreCase(message.targetLang)) return;
        translateMessage(message, null, false, false);
    }

    public static final class MessageTranslate implements Runnable {
        public final MainActivity activity;
        public final ChatMessage message;

        public MessageTranslate(MainActivity activity, ChatMessage message) {
            this.activity = activity;
            this.message = message;
        }

        @Override
        public void run() {
            activity.translateMessage(message);
        }
    }

    public final void translateMessage(ChatMessage message, TextView display, boolean force, boolean userSelected) {
        if (translationManager == null || message.body == null || message.body.trim().isEmpty()) return;
        String target = getTranslationTarget(message);
        if (!force && target.equalsIgnoreCase(message.translationFailedTarget == null ? "" : message.translationFailedTarget)) return;
        message.translationUserSelected = userSelected;
        if (display != null) showStatus(display, "Translating...");
        String key = getStableId(message) + "|" + target;
        if (!expandedIds2.add(key)) return;
        translationManager.translateText(message.body, "Auto", target, buildRecentContext(currentChat, message.body), false,
                new TranslationResultCallback(this, key, currentChat, message, message.body, getSenderLabel(message), display, target, force));
    }

    // ---- calls ----

    public final void startAudioCall(Conversation2 conversation) {
        placeCall(conversation.title, "audio", conversation.id, false);
    }

    public final void joinAudioCall(Conversation2 conversation) {
        placeCall(conversation.title, "audio", conversation.id, true);
    }

    public final void joinVideoCall(Conversation2 conversation) {
        placeCall(conversation.title, "video", conversation.id, true);
    }

    /** Starts a call for a chat on a background thread; the call screen opens when a room comes back. */
    public final void placeCall(String title, String kind, String conversationId, boolean join) {
        if (previewMode || activeSession == null) {
            Toast.makeText(this, localize("Sign in to call."), Toast.LENGTH_LONG).show();
            return;
        }
        if (callStarting) return;
        callStarting = true;
        Conversation2 conversation = findConversation(conversationId);
        ArrayList participants = conversation == null ? new ArrayList() : new ArrayList(conversation.participants);
        String peer = conversation == null ? "" : displayNameOrText(conversation.peerEmail, "");
        Toast.makeText(this, localize(join ? "Joining call..." : "Calling..."), Toast.LENGTH_SHORT).show();
        executor.execute(new ActivityActionTask(this, displayNameOrText(title, peer), conversationId, participants, peer, kind, activeSession, null));
    }

    public final void startCall(String peerId, String kind, String conversationId, boolean join) {
        Conversation2 conversation = findConversation(conversationId);
        placeCall(conversation == null ? peerId : conversation.title, "voice".equals(kind) ? "audio" : kind, conversationId, join);
    }

    public final void stopRingtone() {
        if (ringtonePlayer == null) return;
        try {
            ringtonePlayer.stop();
        } catch (RuntimeException ignored) {
        }
        ringtonePlayer.release();
        ringtonePlayer = null;
    }

    public final void playCallTonePreview() {
        if (playRingtone(false)) mainHandler3.postDelayed(new StopRingtone(this), 3000L);
    }

    /** Plays the phone's ringtone, {@code looping} until stopRingtone; false when there is none. */
    public final boolean playRingtone(boolean looping) {
        stopRingtone();
        try {
            ringtonePlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        } catch (RuntimeException e) {
            ringtonePlayer = null;
        }
        if (ringtonePlayer == null) {
            Toast.makeText(this, localize("No call tone is available."), Toast.LENGTH_SHORT).show();
            return false;
        }
        ringtonePlayer.setLooping(looping);
        ringtonePlayer.start();
        return true;
    }

    public static final class StopRingtone implements Runnable {
        public final MainActivity activity;

        public StopRingtone(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.stopRingtone();
        }
    }

    public final void refreshCalls(LinearLayout list, ImageButton button) {
        list.removeAllViews();
        if (activeSession == null || previewMode) {
            list.addView(createEmptyView(localize("Calls you make and receive appear here.")));
            return;
        }
        list.addView(callStarting("Loading calls..."));
        button.setEnabled(false);
        executor.execute(new CallsLoad(this, activeSession, list, button));
    }

    /** Loads the recent calls off the UI thread; ChatListAdapter kind 25 draws them into the list. */
    public static final class CallsLoad implements Runnable {
        public final MainActivity activity;
        public final Session session;
        public final LinearLayout list;
        public final ImageButton button;

        public CallsLoad(MainActivity activity, Session session, LinearLayout list, ImageButton button) {
            this.activity = activity;
            this.session = session;
            this.list = list;
            this.button = button;
        }

        @Override
        public void run() {
            androidx.fragment.app.a_2 loaded = activity.session2.loadCallsWithFallback(session);
            activity.runOnUiThread(new ChatListAdapter(activity, session, button, loaded, list, 25));
        }
    }

    // ---- forms ----

    public static JSONObject questionToJson(QuestionDraft question) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", question.id);
            json.put("prompt", question.text);
            json.put("type", question.type);
            json.put("placeholder", question.placeholder);
            json.put("required", question.required);
            json.put("weight", question.weight);
            json.put("maxLength", question.maxLength);
            json.put("note", question.note);
            JSONArray options = new JSONArray();
            for (String option : question.options) {
                // A choice is {id, label}, as AppPrefs.validateForm and the form's readers take it; its text is its id.
                if (option != null && !option.trim().isEmpty()) options.put(new JSONObject().put("id", option.trim()).put("label", option.trim()));
            }
            json.put("options", options);
            JSONArray rows = new JSONArray();
            for (Object row : question.rows) rows.put(String.valueOf(row));
            json.put("rows", rows);
            if (question.settings != null) json.put("settings", question.settings);
            if (question.choices != null) json.put("choices", question.choices);
            if (question.validation != null) json.put("showWhen", question.validation);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static QuestionDraft copyForm(QuestionDraft source) {
        QuestionDraft copy = new QuestionDraft();
        copy.text = source.text;
        copy.type = source.type;
        copy.placeholder = source.placeholder;
        copy.options.clear();
        copy.options.addAll(source.options);
        copy.rows.addAll(source.rows);
        copy.weight = source.weight;
        copy.maxLength = source.maxLength;
        copy.note = source.note;
        copy.required = source.required;
        try {
            copy.settings = source.settings == null ? null : new JSONObject(source.settings.toString());
            copy.choices = source.choices == null ? null : new JSONObject(source.choices.toString());
            copy.validation = source.validation == null ? null : new JSONObject(source.validation.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }

    /** Keeps one option per value, in the values' order, with the ids the question had. */
    public static void syncFieldIds(QuestionDraft question, ArrayList values) {
        question.options.clear();
        for (Object value : values) question.options.add(value == null ? "" : String.valueOf(value));
    }

    public static JSONObject formToJson(FormState form) {
        JSONObject json = new JSONObject();
        try {
            json.put("title", form.helpText);
            json.put("description", form.errorText);
            json.put("formType", form.formType);
            json.put("label", form.label);
            json.put("placeholder", form.placeholder);
            json.put("backgroundColor", form.backgroundColor);
            json.put("scoringMode", form.borderStyle);
            json.put("required", form.required);
            json.put("locked", form.locked);
            json.put("resultsVisible", form.visible);
            json.put("editable", form.editable);
            json.put("anonymous", form.anonymous);
            json.put("coverUrl", form.value);
            JSONArray questions = new JSONArray();
            for (Object field : form.fields) {
                if (field instanceof QuestionDraft) questions.put(questionToJson((QuestionDraft) field));
                else if (field instanceof JSONObject) questions.put(field);
            }
            json.put("questions", questions);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static FormState parseForm(JSONObject json) {
        FormState form = new FormState();
        if (json == null) return form;
        JSONObject source = json.optJSONObject("form") != null ? json.optJSONObject("form") : json;
        form.helpText = source.optString("title", "");
        form.errorText = source.optString("description", "");
        form.formType = source.optString("formType", source.optString("type", "form"));
        form.label = source.optString("label", "");
        form.placeholder = source.optString("placeholder", "");
        form.backgroundColor = source.optString("backgroundColor", form.backgroundColor);
        form.borderStyle = source.optString("scoringMode", form.borderStyle);
        form.required = source.optBoolean("required");
        form.locked = source.optBoolean("locked");
        form.visible = source.optBoolean("resultsVisible");
        form.editable = source.optBoolean("editable");
        form.anonymous = source.optBoolean("anonymous");
        form.value = source.optString("coverUrl");
        JSONArray questions = source.optJSONArray("questions");
        if (questions != null) {
            for (int i = 0; i < questions.length(); i++) {
                JSONObject item = questions.optJSONObject(i);
                if (item == null) continue;
                QuestionDraft question = new QuestionDraft();
                question.id = item.optString("id", question.id);
                question.text = item.optString("prompt", item.optString("text"));
                question.type = item.optString("type", question.type);
                question.placeholder = item.optString("placeholder");
                question.required = item.optBoolean("required");
                question.weight = item.optDouble("weight", 1.0);
                question.maxLength = item.optInt("maxLength", question.maxLength);
                question.note = item.optString("note");
                JSONArray options = item.optJSONArray("options");
                if (options != null) {
                    question.options.clear();
                    for (int j = 0; j < options.length(); j++) question.options.add(options.optJSONObject(j) == null ? options.optString(j) : options.optJSONObject(j).optString("label"));
                }
                question.settings = item.optJSONObject("settings");
                question.choices = item.optJSONObject("choices");
                question.validation = item.optJSONObject("showWhen");
                form.fields.add(question);
            }
        }
        return form;
    }

    public static void copySettings(FormState target, FormState source) {
        target.required = source.required;
        target.locked = source.locked;
        target.visible = source.visible;
        target.editable = source.editable;
        target.backgroundColor = source.backgroundColor;
        target.borderStyle = source.borderStyle;
        target.anonymous = source.anonymous;
    }

    public static void readFormSettings(FormState form, EditText titleField, EditText bodyField, CheckBox required, CheckBox locked, CheckBox resultsVisible, CheckBox anonymous) {
        form.helpText = titleField.getText().toString().trim();
        form.errorText = bodyField.getText().toString().trim();
        form.required = required.isChecked();
        form.locked = locked.isChecked();
        form.visible = resultsVisible.isChecked();
        form.anonymous = anonymous.isChecked();
    }

    public static void applyPreset(FormState form, String preset) {
        if ("workflow".equals(preset)) {
            form.formType = "workflow";
            form.visible = true;
            form.editable = true;
        } else if ("poll".equals(preset) || "quiz".equals(preset) || "form".equals(preset)) {
            form.formType = preset;
            // A quiz is scored and locks its answers, as the builder's Quiz choice sets it (ModeSelectListener 1).
            if ("quiz".equals(preset)) {
                form.borderStyle = preset;
                form.locked = true;
            }
        } else if ("audit".equals(preset)) {
            form.borderStyle = preset;
        } else if (preset != null && !preset.trim().isEmpty()) {
            form.label = preset.trim();
        }
    }

    /** The first problem with question {@code index}, "" when it is fine. */
    public static String validateQuestion(FormState form, int index) {
        if (index < 0 || index >= form.fields.size()) return "Question not found.";
        Object field = form.fields.get(index);
        if (!(field instanceof QuestionDraft)) return "";
        QuestionDraft question = (QuestionDraft) field;
        String text = question.text == null ? "" : question.text.trim();
        if (text.isEmpty()) return "Enter the question.";
        if (text.length() > 300) return "Keep the question under 300 characters.";
        if ("choice".equals(question.type) || "multiChoice".equals(question.type) || "poll".equals(form.formType)) {
            int filled = 0;
            for (String option : question.options) if (option != null && !option.trim().isEmpty()) filled++;
            if (filled < 2) return "Add at least two options.";
        }
        return "";
    }

    public static boolean hasUserContent(MainActivity activity, FormState form) {
        if (form == null) return false;
        if (!form.helpText.trim().isEmpty() || !form.errorText.trim().isEmpty()) return true;
        for (Object field : form.fields) {
            if (field instanceof QuestionDraft && !((QuestionDraft) field).text.trim().isEmpty()) return true;
        }
        return false;
    }

    /**
     * Shows a question of the form being filled only while its "showWhen" holds for the answer of the earlier question it
     * names (and that question shows); a hidden one is not enabled, so collectFormAnswers leaves its answer out.
     */
    public static void applyConditionalVisibility(ArrayList views) {
        HashMap<String, ViewBindingHolder> earlier = new HashMap<>();
        for (Object item : views) {
            ViewBindingHolder field = (ViewBindingHolder) item;
            JSONObject when = field.json.optJSONObject("showWhen");
            if (when != null) {
                ViewBindingHolder source = earlier.get(when.optString("questionId"));
                field.enabled = source != null && source.enabled && conditionHolds(fieldValue(source), when.optString("operator"), when.opt("value"));
                field.container.setVisibility(field.enabled ? View.VISIBLE : View.GONE);
            }
            earlier.put(field.json.optString("id"), field);
        }
    }

    /** An answer against a condition's operator (AppPrefs.operatorsFor) and value; numbers compare as numbers. No answer meets none. */
    public static boolean conditionHolds(Object answer, String operator, Object value) {
        if (answer == null || "".equals(answer)) return false;
        if (answer instanceof JSONArray) {
            for (int i = 0; "contains".equals(operator) && i < ((JSONArray) answer).length(); i++) {
                if (String.valueOf(value).equals(((JSONArray) answer).optString(i))) return true;
            }
            return false;
        }
        int order;
        try {
            order = Double.compare(Double.parseDouble(String.valueOf(answer)), Double.parseDouble(String.valueOf(value)));
        } catch (NumberFormatException e) {
            order = String.valueOf(answer).compareTo(String.valueOf(value));
        }
        switch (operator) {
            case "eq": return order == 0;
            case "neq": return order != 0;
            case "gt": return order > 0;
            case "gte": return order >= 0;
            case "lt": return order < 0;
            case "lte": return order <= 0;
            default: return false;
        }
    }

    /** The answer of a choice (its checked tag), of check boxes (their checked tags) or of a text field; null when none. */
    public static Object fieldValue(ViewBindingHolder field) {
        if (field.radioGroup != null) {
            View checked = field.radioGroup.findViewById(field.radioGroup.getCheckedRadioButtonId());
            return checked == null ? null : checked.getTag();
        }
        if (field.editText != null) return field.editText.getText().toString().trim();
        JSONArray checked = new JSONArray();
        for (Object box : field.items) if (((CompoundButton) box).isChecked()) checked.put(((View) box).getTag());
        return checked.length() == 0 ? null : checked;
    }

    public static void clearFormError(AlertDialog dialog) {
        TextView error = dialog.findViewById(android.R.id.message);
        if (error != null) error.setText("");
    }

    public final FormState buildPollTemplate(String question) {
        FormState poll = new FormState();
        poll.formType = "poll";
        poll.visible = true;
        QuestionDraft first = new QuestionDraft();
        first.type = "choice";
        first.text = question == null ? "" : question;
        poll.fields.add(first);
        if (currentChat != null) poll.chatId = currentChat.id;
        return poll;
    }

    public final String buildThreadKey(FormState form) {
        return "form_draft_" + computeConversationKey() + "_" + form.formType;
    }

    public final FormState loadForm(String kind) {
        String key = "form_draft_" + computeConversationKey() + "_" + kind;
        String saved = getSharedPreferences("eagle_form_drafts", MODE_PRIVATE).getString(key, "");
        FormState form = new FormState();
        form.formType = kind;
        if (!saved.isEmpty()) {
            try {
                form = parseForm(new JSONObject(saved));
            } catch (JSONException ignored) {
            }
        }
        // The draft belongs to the chat it is opened in; sending checks it against currentChat.
        if (currentChat != null) form.chatId = currentChat.id;
        return form;
    }

    public final void saveFormDraft(FormState form) {
        getSharedPreferences("eagle_form_drafts", MODE_PRIVATE).edit().putString(buildThreadKey(form), formToJson(form).toString()).apply();
    }

    public final void showFormNotice(AlertDialog dialog, String text) {
        Toast.makeText(this, localize(text), Toast.LENGTH_LONG).show();
    }

    public final void showError(AlertDialog dialog, String text) {
        Toast.makeText(this, localize(text), Toast.LENGTH_LONG).show();
    }

    public final void showDialogError(AlertDialog dialog, String text) {
        showError(dialog, text == null || text.trim().isEmpty() ? "Something went wrong. Try again." : text);
    }

    public final void showFieldError(EditText field, String text) {
        field.setError(localize(text));
        field.requestFocus();
    }

    /**
     * The form-settings dialog: title, description, the four switches and the questions, with the
     * buttons FormEditorClickListener serves (0 color, 1 cover, 2 poll, 3 send, 4 add question,
     * 5 more options). Send is attached once the dialog shows, so a failed check keeps it open.
     */
    public final void showFormBuilder(FormState form) {
        // A form started from a template, a blank or a saved form belongs to the chat it is built in (as loadForm's drafts).
        if (form.chatId.isEmpty() && currentChat != null) form.chatId = currentChat.id;
        LinearLayout layout = createDialogLayout();
        EditText title = createTextInput(localize("Title"));
        title.setText(form.helpText);
        layout.addView(title, fullWidthParams());
        EditText description = createTextInput(localize("Description"));
        description.setSingleLine(false);
        description.setText(form.errorText);
        layout.addView(description, fullWidthParams());
        CheckBox required = new CheckBox(this);
        required.setText(localize("Answers required"));
        required.setChecked(form.required);
        CheckBox locked = new CheckBox(this);
        locked.setText(localize("Lock after submitting"));
        locked.setChecked(form.locked);
        CheckBox resultsVisible = new CheckBox(this);
        resultsVisible.setText(localize("Results visible to everyone"));
        resultsVisible.setChecked(form.visible);
        CheckBox anonymous = new CheckBox(this);
        anonymous.setText(localize("Anonymous answers"));
        anonymous.setChecked(form.anonymous);
        for (CheckBox box : new CheckBox[] {required, locked, resultsVisible, anonymous}) {
            box.setTextColor(textColor);
            layout.addView(box, fullWidthParams());
        }
        // Scoring (form.borderStyle, sent as scoringMode): None, Quiz, which locks answers (ModeSelectListener), or Audit, which
        // unlocks them (ActionClickListener7 2), set once the dialog exists; their second slot is a button kept off screen.
        LinearLayout scoring = createRowLayout();
        Button none = createActionButton(localize("None")), quiz = createActionButton(localize("Quiz")), audit = createActionButton(localize("Audit")), unused = new Button(this);
        for (Button mode : new Button[] {none, quiz, audit}) {
            scoring.addView(mode, new LinearLayout.LayoutParams(0, -2, 1f));
        }
        styleButton("quiz".equals(form.borderStyle) ? quiz : "audit".equals(form.borderStyle) ? audit : none, true);
        layout.addView(scoring, fullWidthParams());
        ArrayList<ImageButton> menus = new ArrayList<>();
        for (int i = 0; i < form.fields.size(); i++) {
            Object field = form.fields.get(i);
            if (!(field instanceof QuestionDraft)) continue;
            QuestionDraft question = (QuestionDraft) field;
            LinearLayout row = (LinearLayout) createOpenRow(R.drawable.ic_dw_edit, accentColor, (i + 1) + ". " + displayNameOrText(question.text, localize("Question")),
                    localize(question.type), new MainClick(this, MainClick.RUN, 0, new QuestionEdit(this, form, i)));
            ImageButton menu = createIconButton("Question options", R.drawable.ic_dw_more, false);
            menu.setTag(i);
            row.addView(menu, new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40)));
            menus.add(menu);
            layout.addView(row);
        }
        // Templates (ClickListener 11) keeps what the settings hold (ContactListUpdater 21) and opens the template picker.
        Button templates = createActionButton(localize("Templates"));
        layout.addView(templates, fullWidthParams());
        String[] labels = {"Form color", "Cover image", "Poll", null, "Add question", "More options"};
        Button[] buttons = new Button[labels.length];
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] == null) continue;
            buttons[i] = createActionButton(localize(labels[i]));
            layout.addView(buttons[i], fullWidthParams());
        }
        ScrollView scroll = createScrollView();
        scroll.addView(layout);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(scroll)
                .setNegativeButton(localize("Close"), null).setPositiveButton(localize("Send"), null).create();
        // The heading (a quiz or audit as Scoring holds it), set here and again after each Scoring pick (ModeSelectListener, then this; ActionClickListener7 2).
        Runnable heading = () -> dialog.setTitle(localize("poll".equals(form.formType) ? "New poll" : "workflow".equals(form.formType) ? "New workflow"
                : "quiz".equals(form.borderStyle) ? "New quiz" : "audit".equals(form.borderStyle) ? "New audit" : "New form"));
        heading.run();
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) buttons[i].setOnClickListener(new FormEditorClickListener(this, form, title, description, required, locked, resultsVisible, anonymous, dialog, i));
        }
        // A question's menu keeps what the settings hold (SettingsSaveTask), then duplicates, moves or deletes it (QuestionMenuListener).
        SettingsSaveTask keep = new SettingsSaveTask(this, form, title, description, required, locked, resultsVisible, anonymous, 0);
        for (ImageButton menu : menus) menu.setOnClickListener(new MainClick(this, MainClick.QUESTION_MENU, (Integer) menu.getTag(), form, keep, dialog));
        templates.setOnClickListener(new ClickListener(this, new ContactListUpdater(this, keep, layout, form, 21), dialog, form, 11));
        audit.setOnClickListener(new ActionClickListener7(this, form, locked, none, unused, quiz, audit, heading, 2));
        for (Button mode : new Button[] {none, quiz}) {
            View.OnClickListener pick = new ModeSelectListener(this, form, locked, none, unused, quiz, audit, mode == none ? 0 : 1);
            mode.setOnClickListener(view -> { pick.onClick(view); heading.run(); });
        }
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new FormEditorClickListener(this, form, title, description, required, locked, resultsVisible, anonymous, dialog, 3));
    }

    public final void showQuestionMenu(FormState form, int index, SettingsSaveTask keep, AlertDialog builder) {
        ArrayList<String> options = new ArrayList<>();
        options.add("Duplicate question");
        if (index > 0) options.add("Move up");
        if (index < form.fields.size() - 1) options.add("Move down");
        options.add("Delete");
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = localize(options.get(i));
        new AlertDialog.Builder(this).setTitle(localize("Question " + (index + 1))).setItems(labels, new QuestionMenuListener(this, keep, form, index, options, builder)).show();
    }

    public final void showFormEditor(LinearLayout container, FormState form, boolean editable) {
        renderFormEditor(container, form, editable);
    }

    public final void refreshFormEditor(FormState form) {
        showFormBuilder(form);
    }

    /** The form's title, description and questions as editable rows, with a button to add questions and one to send. */
    public final void renderFormEditor(LinearLayout container, FormState form, boolean editable) {
        EditText title = createTextInput(localize("Title"));
        title.setText(form.helpText);
        title.setEnabled(editable);
        container.addView(title, fullWidthParams());
        EditText description = createTextInput(localize("Description"));
        description.setSingleLine(false);
        description.setText(form.errorText);
        description.setEnabled(editable);
        container.addView(description, fullWidthParams());
        for (int i = 0; i < form.fields.size(); i++) {
            Object field = form.fields.get(i);
            if (!(field instanceof QuestionDraft)) continue;
            QuestionDraft question = (QuestionDraft) field;
            container.addView(createOpenRow(R.drawable.ic_dw_edit, accentColor, (i + 1) + ". " + displayNameOrText(question.text, localize("Question")),
                    localize(question.type), new MainClick(this, MainClick.RUN, 0, new QuestionEdit(this, form, i))));
        }
        if (!editable) return;
        Button add = createActionButton(localize("Add question"));
        add.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new QuestionEdit(this, form, -1)));
        container.addView(add, fullWidthParams());
        Button send = createActionButton(localize("Send"));
        styleButton(send, true);
        send.setOnClickListener(new FormSend(this, form, title, description));
        container.addView(send, fullWidthParams());
    }

    public static final class QuestionEdit implements Runnable {
        public final MainActivity activity;
        public final FormState form;
        public final int index;

        public QuestionEdit(MainActivity activity, FormState form, int index) {
            this.activity = activity;
            this.form = form;
            this.index = index;
        }

        @Override
        public void run() {
            int target = index;
            if (target < 0) {
                form.fields.add(new QuestionDraft());
                target = form.fields.size() - 1;
            }
            activity.showQuestionEditor(form, target, true);
        }
    }

    public static final class FormSend implements View.OnClickListener {
        public final MainActivity activity;
        public final FormState form;
        public final EditText title;
        public final EditText description;

        public FormSend(MainActivity activity, FormState form, EditText title, EditText description) {
            this.activity = activity;
            this.form = form;
            this.title = title;
            this.description = description;
        }

        @Override
        public void onClick(View view) {
            form.helpText = title.getText().toString().trim();
            form.errorText = description.getText().toString().trim();
            if (form.helpText.isEmpty()) {
                activity.showFieldError(title, "Enter a title.");
                return;
            }
            for (int i = 0; i < form.fields.size(); i++) {
                String error = validateQuestion(form, i);
                if (!error.isEmpty()) {
                    Toast.makeText(activity, activity.localize(error), Toast.LENGTH_LONG).show();
                    activity.showQuestionEditor(form, i, true);
                    return;
                }
            }
            activity.saveFormDraft(form);
            // Sending goes through the settings dialog, whose Send button checks the whole form.
            activity.showFormBuilder(form);
        }
    }

    public final void showQuestionEditor(FormState form, int index, boolean editable) {
        // Index -1 adds a question: it joins the form when it is saved.
        if (index != -1 && (index < 0 || index >= form.fields.size() || !(form.fields.get(index) instanceof QuestionDraft))) return;
        QuestionDraft question = index == -1 ? new QuestionDraft() : (QuestionDraft) form.fields.get(index);
        LinearLayout layout = createDialogLayout();
        EditText prompt = createTextInput(localize("Question"));
        prompt.setText(question.text);
        layout.addView(prompt, fullWidthParams());
        // QuestionSaveListener (through DialogShowListener10) checks and saves what these hold.
        String[] types = {"shortText", "longText", "singleChoice", "multiChoice", "number", "date", "rating", "yesNo", "file", "photo", "signature"};
        String[] labels = {"Short text", "Long text", "One choice", "Multiple choice", "Number", "Date", "Rating 1-5", "Yes / No", "File", "Photo", "Signature"};
        for (int i = 0; i < labels.length; i++) labels[i] = localize(labels[i]);
        Spinner type = new Spinner(this);
        type.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
        type.setSelection(Math.max(0, java.util.Arrays.asList(types).indexOf(question.type)));
        layout.addView(type, fullWidthParams());
        ChoiceListLayout choices = new ChoiceListLayout(this, new ArrayList<>(question.options), 20, new StringTranslateFunction(this));
        layout.addView(choices, fullWidthParams());
        CheckBox required = new CheckBox(this);
        required.setText(localize("Required"));
        required.setChecked(question.required);
        layout.addView(required, fullWidthParams());
        EditText points = createTextInput(localize("Points"));
        points.setText(String.valueOf(question.weight));
        TextView answerTitle = createTextView(localize("Correct answer"), 14, textColor, Typeface.BOLD);
        EditText answer = createTextInput(localize("Correct answer"));
        answer.setText(question.note);
        layout.addView(points, fullWidthParams());
        layout.addView(answerTitle, fullWidthParams());
        layout.addView(answer, fullWidthParams());
        JSONArray earlier = new JSONArray();
        for (int i = 0; i < (index == -1 ? form.fields.size() : index); i++) earlier.put(questionToJson(form.fields.get(i)));
        QuestionExtrasView extras = new QuestionExtrasView(this, earlier, question);
        layout.addView(extras, fullWidthParams());
        // The type shows or hides the choices, points and correct answer (InvitationReviewTask 1); the choice scores
        // follow the type and the choices as they are typed (DeferredUiTask 2, on a working copy: Back keeps the question).
        InvitationReviewTask byType = new InvitationReviewTask(types, type, choices, form, false, points, answer, answerTitle);
        choices.postAction = new DeferredUiTask(this, new QuestionDraft(), prompt, types, type, required, choices, answer, extras, form, question, points);
        type.setOnItemSelectedListener(new SpinnerSelectionListener2((Runnable) () -> { byType.run(); choices.postAction.run(); }, 0));
        byType.run();
        ScrollView scroll = createScrollView();
        scroll.addView(layout);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(localize("Question " + ((index == -1 ? form.fields.size() : index) + 1))).setView(scroll)
                .setNegativeButton(localize("Back"), new CancelDialogListener(this, form, 1))
                .setOnCancelListener(new DialogCancelListener(this, form, 1))
                .setPositiveButton(localize("Save"), null).create();
        dialog.setOnShowListener(new DialogShowListener10(index, dialog, required, prompt, points, answer, type, choices, extras, form, question, question, this, false, types));
        activeDialog = dialog;
        dialog.show();
    }

    /**
     * The poll's question, its choices (ChoiceListLayout, at most the 20 options a form question holds) and whether
     * more than one may be chosen. ReplyShowListener 0 gives Send to ActionClickListener6 7, which checks them, applies
     * them to the poll (ContactListUpdater 26) and sends it. Poll starters offers POLL_STARTERS (DialogClickHandler2 1).
     */
    public final void showPollDialog(FormState poll) {
        QuestionDraft first = (QuestionDraft) poll.fields.get(0);
        LinearLayout layout = createDialogLayout();
        EditText question = createTextInput(localize("Question"));
        question.setText(first.text);
        layout.addView(question, fullWidthParams());
        java.util.function.Function<String, String> translator = this::localize;
        ChoiceListLayout choices = new ChoiceListLayout(this, new ArrayList<>(first.options), 20, translator);
        layout.addView(choices, fullWidthParams());
        CheckBox multiple = new CheckBox(this);
        multiple.setText(localize("Allow more than one choice"));
        multiple.setChecked("multiChoice".equals(first.type));
        layout.addView(multiple, fullWidthParams());
        Button starters = createActionButton(localize("Poll starters"));
        layout.addView(starters, fullWidthParams());
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(localize("New poll")).setView(layout)
                .setNegativeButton(localize("Close"), null).setPositiveButton(localize("Send"), null).create();
        dialog.setOnShowListener(new ReplyShowListener(this, dialog, question, choices, new ContactListUpdater(poll, question, multiple, choices, 26), poll, 0));
        // What is typed goes into the poll first (ContactListUpdater 26), so that a starter asks before it replaces a draft; the
        // picked starter's poll takes this dialog's place (ActivityTask2 2 dismisses it).
        starters.setOnClickListener(v -> {
            new ContactListUpdater(poll, question, multiple, choices, 26).run();
            new AlertDialog.Builder(this).setTitle(localize("Poll starters")).setItems(POLL_STARTERS, new DialogClickHandler2(this, dialog, POLL_STARTERS, poll, 1)).show();
        });
        dialog.show();
    }

    /** The poll starters' questions. */
    static final String[] POLL_STARTERS = {"Which day works best?", "What time suits everyone?", "Where should we meet?", "Which option do you prefer?"};

    public final void openPollCreator() {
        showPollDialog(buildPollTemplate(""));
    }

    /** Publishes the form into the open chat: ClickListener 20 checks it and sends it off the UI thread. */
    public final void publishForm(FormState form, AlertDialog dialog) {
        new ClickListener(20, dialog, this, form, dialog).onClick(null);
    }

    public final void showFormOptions(FormState form, AlertDialog dialog) {
        String[] labels = {localize("Results visible to everyone"), localize("Answers required"), localize("Lock after submitting"), localize("Anonymous answers")};
        boolean[] checked = {form.visible, form.required, form.locked, form.anonymous};
        new AlertDialog.Builder(this).setTitle(localize("Form options")).setMultiChoiceItems(labels, checked, new FormOptionToggle(form))
                .setPositiveButton(localize("Done"), null).show();
    }

    public static final class FormOptionToggle implements DialogInterface.OnMultiChoiceClickListener {
        public final FormState form;

        public FormOptionToggle(FormState form) {
            this.form = form;
        }

        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            if (which == 0) form.visible = isChecked;
            else if (which == 1) form.required = isChecked;
            else if (which == 2) form.locked = isChecked;
            else form.anonymous = isChecked;
        }
    }

    public final void showTemplatePicker(FormState form, AlertDialog dialog) {
        // The picker takes the builder's place: a picked template, a blank or a saved form opens the builder again.
        dialog.dismiss();
        new TemplatePicker(this, form).show();
    }

    public final void runSearch(FormState request) {
        String chatFilter = request.title.trim().toLowerCase(Locale.ROOT);
        String query = request.body.trim();
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Search"), 20, textColor, Typeface.BOLD));
        int found = 0;
        for (Conversation2 conversation : groups) {
            if (!displayNameOrText(conversation.title, conversation.id).toLowerCase(Locale.ROOT).contains(chatFilter)) continue;
            for (ChatMessage message : conversation.messages) {
                String body = getMessagePreview(message);
                if (query.isEmpty() || !body.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) continue;
                column.addView(createOpenRow(R.drawable.ic_dw_search, accentColor, displayNameOrText(conversation.title, conversation.id), shortenText(body),
                        new MainClick(this, MainClick.OPEN_CHAT, 0, conversation)));
                found++;
            }
        }
        if (found == 0) column.addView(createEmptyView(localize("No matches")));
        pushScreen(scroll);
    }

    public final void openFormLink(String target) {
        if (target == null || target.trim().isEmpty()) return;
        // Create in a Forms and quizzes space or the Forms bar names a kind: a new one opens in the builder, as Work's shortcuts open it.
        if (java.util.List.of("form", "audit", "quiz", "workflow").contains(target)) {
            FormState form = loadForm("form");
            applyPreset(form, target);
            showFormBuilder(form);
            return;
        }
        String id = JsonUtils.normalizeFormId(target);
        openWorkflowDialog("form", id, false);
    }

    public static void openFormIn(MainActivity activity, String target) {
        activity.openFormLink(target);
    }

    public final void openForm(String kind, String formId, boolean manage) {
        openWorkflowDialog(kind, formId, manage);
    }

    /** Opens the form for the screen that made the key; the key's session drops the answers once that screen is gone. */
    public final void openForm(String formId, boolean manage, ChatKey key) {
        pendingKey = key;
        openWorkflowDialog("form", formId, manage);
    }

    /** Forwards a form's chat message; the key ties the forward to the screen it came from. */
    public final void forwardForm(ChatMessage message, ChatKey key) {
        pendingKey = key;
        showForwardDialog(message, null);
    }

    /** Sets a form's status in the background (MainActivityTask 4); onDone runs once the answer is shown. */
    public final void updateCompany(String formId, String status, ChatKey key, Runnable onDone) {
        executor.execute(new MainActivityTask(this, key, formId, session2, status, currentSession, onDone));
    }

    public final void openWorkflowDialog(String kind, String formId, boolean manage) {
        if (activeSession == null) {
            showSignInScreen();
            return;
        }
        // "all" is the open chat's Forms and quizzes space (SpaceView), on the named form when there is one.
        if ("all".equals(kind) && currentChat != null) {
            showFormsSpace(kind, formId, manage);
            return;
        }
        // A form opens by its id in its dialog: MainActivityTask 5 loads it for the screen it is opened from.
        if (!"workflow".equals(kind) && formId != null && !formId.isEmpty()) {
            ChatKey key = new ChatKey(this, formId, new ConversationStillCurrent(this, remoteSession, session2, computeConversationKey(), session.resolveSupabaseUrl(), currentChat, 0), currentChat == null);
            pendingKey = key;
            executor.execute(new MainActivityTask(this, key, formId, session2, currentSession, currentChat, computeConversationKey(), 5));
            return;
        }
        // A form's workflow opens in its approvals, as the chat list opens it.
        if (formId != null && !formId.isEmpty()) {
            ApprovalDialog.openApprovals(this, new JSONObject(java.util.Map.of("formId", formId.replaceFirst("^vps:", ""))), remoteSession.sessionToken, new ConversationStillCurrent(this, remoteSession, session2,
                    computeConversationKey(), session.resolveSupabaseUrl(), currentChat, 0), new StringTranslateFunction(this), false);
            return;
        }
        // Workflows and the lists of forms and drafts are on the work screen.
        activeChatId = formId;
        selectTab(7);
    }

    /** SpaceView for the open chat: alive while its session, client, server, chat and sync stay; direct lists the chat's own forms. */
    public final void showFormsSpace(String kind, String formId, boolean direct) {
        SessionStillActiveCondition alive = new SessionStillActiveCondition(lastSyncTime4, this, currentChat, activeSession, session2, session.resolveSupabaseUrl());
        SpaceView space = new SpaceView(this, kind, alive, new NestedScrollHelper(this, activeSession, currentChat, alive, direct));
        getApplication().registerActivityLifecycleCallbacks(space.lifecycleListener);
        space.dialog.show();
        // AlertDialog installs its own layout on show(), so the space's view goes in after it.
        space.dialog.setContentView(space.root, new android.view.ViewGroup.LayoutParams(-1, -1));
        JsonUtils.applyDialogStyle(space.dialog, space.root, UiStyles.surfaceColor);
        space.mainHandler.post(space.lifecycleCallbacks);
        if (formId == null || formId.isEmpty()) space.showWorkspace(0);
        else space.showGroup(formId);
    }

    /** A Work shortcut: the group it is for is chosen, then AuthoringTask loads its work and opens that kind's builder (ActivityActionTask 0). */
    public static void openWorkPicker(MainActivity activity, String kind) {
        ArrayList<Conversation2> chats = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (Conversation2 conversation : activity.groups) {
            if (conversation == null || !StreamUtils.isUuid(conversation.id) || "direct".equalsIgnoreCase(conversation.type)) continue;
            chats.add(conversation);
            names.add(activity.displayNameOrText(conversation.title, conversation.id));
        }
        if (chats.isEmpty()) {
            Toast.makeText(activity, activity.localize("Create or join a group first."), Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(activity).setTitle(activity.localize("Choose a group")).setItems(names.toArray(new String[0]), new WorkGroupChoice(activity, chats, kind)).show();
    }

    public static final class WorkGroupChoice implements DialogInterface.OnClickListener {
        public final MainActivity activity;
        public final ArrayList<Conversation2> chats;
        public final String kind;

        public WorkGroupChoice(MainActivity activity, ArrayList<Conversation2> chats, String kind) {
            this.activity = activity;
            this.chats = chats;
            this.kind = kind;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            MainActivity a = activity;
            ActivityStateCheck check = new ActivityStateCheck(a, a.sessionInfo, a.session2, a.session.resolveSupabaseUrl(), 0);
            new AuthoringTask(a, check, a.currentSession, chats.get(which), kind, a.session2, a.session.resolveSupabaseUrl()).run();
        }
    }

    public final void submitForm(String formId) {
        openFormLink(formId);
    }

    // ---- messages: actions, media, previews ----

    public final TranslationReview findTranslationReview(ChatMessage message) {
        return (TranslationReview) draftsByThread.get(messageKey(message));
    }

    public final void updateMessageView(TextView view, ChatMessage message) {
        if (view == null) return;
        String translated = translationOf(message);
        view.setText(translated.isEmpty() ? getMessagePreview(message) : translated);
        view.setContentDescription(view.getText());
    }

    public final void resetMessageDraft(TextView view, ChatMessage message) {
        draftsByThread.remove(messageKey(message));
        updateMessageView(view, message);
    }

    public final void resetPendingEntry(ChatMessage message, Runnable after) {
        message.deliveryState = "sent";
        if (currentChat != null) applyChange(currentChat, message);
        if (after != null) after.run();
    }

    public final void resetPendingEntry(ChatMessage message, ChatMessage replacement) {
        if (currentChat != null) {
            int index = currentChat.messages.indexOf(message);
            if (index >= 0 && replacement != null) currentChat.messages.set(index, replacement);
            applyChange(currentChat, message);
        }
    }

    public final String hasNetwork(ChatMessage message) {
        String translated = translationOf(message);
        return translated.isEmpty() ? "" : getTranslationTarget(message) + ": " + shortenText(translated);
    }

    public final String audioPathFor(ChatMessage message) {
        if (message.reference != null && !message.reference.isEmpty()) return message.reference;
        File file = new File(new File(getCacheDir(), "dw-media"), getStableId(message) + ".m4a");
        return file.getAbsolutePath();
    }

    public final String getExtraText(ChatMessage message) {
        String extra = (String) previewViews.get("extra:" + getStableId(message));
        return extra == null ? "" : extra;
    }

    public final void loadExtraText(TextView view, ChatMessage message) {
        String text = translationOf(message);
        previewViews.put("extra:" + getStableId(message), text);
        if (!text.isEmpty()) view.setText(text);
    }

    public final boolean needsPreview(ChatMessage message) {
        return !previewTargetFor(message).isEmpty();
    }

    public final String previewFor(ChatMessage message) {
        String preview = (String) previewViews.get(previewKey(message, previewTargetFor(message)));
        return preview == null ? "" : preview;
    }

    public final String previewTargetFor(ChatMessage message) {
        String body = message.body == null ? "" : message.body;
        int start = body.indexOf("https://");
        if (start < 0) return "";
        int end = start;
        while (end < body.length() && !Character.isWhitespace(body.charAt(end))) end++;
        return body.substring(start, end);
    }

    public static String previewKey(ChatMessage message, String target) {
        return getStableId(message) + "|" + target;
    }

    public static String previewViewKey(ChatMessage message) {
        return "view:" + getStableId(message);
    }

    public final boolean previewsAllowed(Conversation2 conversation) {
        return previewsPaused && conversation == currentChat && !previewMode;
    }

    public final void bindPreview(ChatMessage message, TextView view, boolean expanded, boolean force) {
        String target = previewTargetFor(message);
        if (target.isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(target);
        view.setTextColor(accentColor);
        view.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new OpenUrl(this, target)));
        previewViews.put(previewViewKey(message), view);
    }

    public static final class OpenUrl implements Runnable {
        public final MainActivity activity;
        public final String url;

        public OpenUrl(MainActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (RuntimeException e) {
                Toast.makeText(activity, activity.localize("No app can open this link."), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void applyReceiptIcon(ImageView view, ChatMessage message) {
        String state = message.deliveryState == null ? "" : message.deliveryState;
        view.setImageResource("failed".equals(state) ? R.drawable.ic_dw_alert : "sending".equals(state) ? R.drawable.ic_dw_clock : R.drawable.ic_dw_check);
        view.setImageTintList(ColorStateList.valueOf("failed".equals(state) ? warningColor : message.readByCount > 0 ? accentColor : mutedColor));
        view.setContentDescription(localize(state.isEmpty() ? "sent" : state));
    }

    public final void applyTranslatedIcon(ImageView view, ChatMessage message) {
        boolean translated = !translationOf(message).isEmpty();
        view.setImageResource(R.drawable.ic_dw_translate);
        view.setVisibility(translated ? View.VISIBLE : View.GONE);
        view.setImageTintList(ColorStateList.valueOf(translationTierColor(message.translationEngine)));
    }

    /** The first commit's message menu (AttachmentPreparer 22) on the message's bubble in the open chat. */
    public final void openMessageActions(ChatMessage message) {
        for (int i = 0; messageList != null && i < messageList.getChildCount(); i++) {
            if (messageList.getChildAt(i).getTag() == message) new AttachmentPreparer(this, messageList.getChildAt(i), message, 22).run();
        }
    }

    public final void showReactionPicker(ChatMessage message) {
        String[] reactions = {"\uD83D\uDC4D", "\u2764\uFE0F", "\uD83D\uDE02", "\uD83D\uDE2E", "\uD83D\uDE4F"};
        LinearLayout row = createRowLayout();
        row.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
        AlertDialog[] holder = new AlertDialog[1];
        for (String reaction : reactions) {
            TextView choice = createTextView(reaction, 26, textColor, Typeface.NORMAL);
            choice.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
            choice.setOnClickListener(new ClickListener(this, message, reaction, holder, 21));
            row.addView(choice);
        }
        holder[0] = new AlertDialog.Builder(this).setTitle(localize("React")).setView(row).show();
        // A message that carries my reaction offers to remove it (RemoveClickListener 22 reacts with "" and closes).
        String mine = message.summary != null ? message.summary : message.myReaction;
        if (mine != null && !mine.isEmpty()) {
            TextView remove = createTextView(localize("Remove"), 16, accentColor, Typeface.BOLD);
            remove.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
            remove.setOnClickListener(new RemoveClickListener(this, message, holder[0], 22));
            row.addView(remove);
        }
    }

    /** Forwards at the server to the ticked chats: DialogShowListener3 gives Forward to ActionClickListener7 8 (MainActivityTask 1, dw_forward_message). */
    public final void showForwardDialog(ChatMessage message, Object key) {
        ArrayList<Conversation2> targets = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (Conversation2 conversation : groups) {
            if (conversation == null || conversation == currentChat) continue;
            targets.add(conversation);
            names.add(displayNameOrText(conversation.title, conversation.id));
        }
        if (targets.isEmpty()) {
            Toast.makeText(this, localize("No other chats to forward to."), Toast.LENGTH_SHORT).show();
            return;
        }
        ChatKey forwardKey = key instanceof ChatKey ? (ChatKey) key : new ChatKey(this, "", new ConversationStillCurrent(this, remoteSession, session2, computeConversationKey(), session.resolveSupabaseUrl(), currentChat, 0), currentChat == null);
        boolean[] checked = new boolean[targets.size()];
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(localize("Forward to")).setMultiChoiceItems(names.toArray(new String[0]), checked, new CheckedItemListener(checked, 0))
                .setNegativeButton(localize("Cancel"), null).setPositiveButton(localize("Forward"), null).create();
        dialog.setOnShowListener(new DialogShowListener3(this, dialog, forwardKey, checked, targets, session2, message, activeSession));
        dialog.show();
    }

    /** The message actions the menus hand over by name: react, edit, star, important and the deletions. */
    public final void onMessageAction(ChatMessage message, String action, String value, Runnable onDone, Runnable onFail, Runnable onCancel) {
        if (currentChat == null) {
            if (onFail != null) onFail.run();
            return;
        }
        // The server keeps them all (ActivityTask 2, dw_mutate_message), so they survive a restart; the last runnable undoes a refused one.
        new Thread(new ActivityTask(this, message, action, value, onDone, onCancel, 2), "dw-message-action").start();
    }

    public final void performMessageAction(ChatMessage message, String action, String value, Runnable onDone, Runnable onFail, DialogResult result) {
        onMessageAction(message, action, value, onDone, onFail, onFail);
    }

    public final void updateMessageFlag(ChatMessage message, String action, String value, Runnable onDone, DialogResult ok, DialogResult failed) {
        onMessageAction(message, action, value, onDone, null, new RouteConfigTask(1));
    }

    public final void openAttachment(ChatMessage message) {
        String formLink = CommunicatorUtils.parseTeamFormLink(message.mediaType, message.mediaUrl);
        if (!formLink.isEmpty()) {
            // The link gives "vps:" and the form's id.
            openFormLink(formLink.substring(4));
            return;
        }
        if (hasImageMime(message)) {
            showPhotoViewer(message);
            return;
        }
        // The copy saved on this phone (MessageActionTask 17 keeps its path in reference).
        String path = message.reference;
        if (path != null && !path.isEmpty() && new File(path).exists()) {
            openSavedFile(new File(path), message);
        } else if (message.mediaUrl != null && message.mediaUrl.startsWith("http")) {
            new OpenUrl(this, message.mediaUrl).run();
        } else {
            Toast.makeText(this, localize("This attachment is no longer available."), Toast.LENGTH_SHORT).show();
        }
    }

    public final void openSavedFile(File file, ChatMessage message) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), message.mediaType == null || message.mediaType.isEmpty() ? "*/*" : message.mediaType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            Toast.makeText(this, localize("Saved to") + " " + file.getName(), Toast.LENGTH_LONG).show();
        }
    }

    public final void showPhotoViewer(ChatMessage message) {
        showImageViewer(message.mediaUrl, message.reference, displayNameOrText(message.caption, message.fileName));
    }

    public final void showImageViewer(String url, String localPath, String title) {
        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        image.setBackgroundColor(Color.BLACK);
        if (localPath != null && !localPath.isEmpty()) {
            Bitmap bitmap = decodeImagePreview(new File(localPath));
            if (bitmap != null) image.setImageBitmap(bitmap);
        } else if (url != null && url.startsWith("http")) {
            Bitmap cached = bitmapCache.get(url);
            if (cached != null) image.setImageBitmap(cached); else loadAvatar(url, image);
        }
        new AlertDialog.Builder(this).setTitle(title == null ? "" : title).setView(image).setPositiveButton(localize("Close"), null).show();
    }

    public static Bitmap decodeImagePreview(File file) {
        if (file == null || !file.exists()) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int sample = 1;
        while (bounds.outWidth / sample > 1600 || bounds.outHeight / sample > 1600) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public final byte[] readUriBytes(Uri uri) {
        try (InputStream stream = getContentResolver().openInputStream(uri)) {
            if (stream == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                if (out.size() > 25 * 1024 * 1024) return null;
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public final String queryDisplayName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                if (name != null && !name.isEmpty()) return name;
            }
        } catch (RuntimeException ignored) {
        }
        String last = uri.getLastPathSegment();
        return last == null ? "attachment" : last;
    }

    public final Bitmap loadBitmap(Uri uri) {
        byte[] bytes = readUriBytes(uri);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public final Bitmap loadScaledBitmap(Uri uri) {
        Bitmap bitmap = loadBitmap(uri);
        if (bitmap == null) return null;
        int max = 1280;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= max && height <= max) return bitmap;
        float scale = Math.min(max / (float) width, max / (float) height);
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
    }

    public final File saveFileBytes(byte[] bytes, String folder, String name) {
        return writeFile(new File(getExternalFilesDir(null) == null ? getFilesDir() : getExternalFilesDir(null), folder), name, bytes);
    }

    public final File saveToCache(byte[] bytes, String folder, String name) {
        return writeFile(new File(getCacheDir(), folder), name, bytes);
    }

    public static File writeFile(File folder, String name, byte[] bytes) {
        if (bytes == null) return null;
        if (!folder.isDirectory() && !folder.mkdirs()) return null;
        String safe = (name == null || name.trim().isEmpty() ? "file" : name.trim()).replaceAll("[^A-Za-z0-9._ -]", "_");
        File file = new File(folder, safe);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** A group photo from the camera or gallery (ModelDataCallback 3, 4): uploaded by ContactListUpdater 14, set by saveGroupPhoto. */
    public final void handleImageBytes(Conversation2 conversation, byte[] bytes) {
        executor.execute(new ContactListUpdater(this, conversation, bytes, currentSession, 14));
    }

    /** A photo taken or picked for the open chat goes out as Attach file's do (AttachmentPreparer 19): named and typed, then its send dialog uploads it. */
    public final void sendImageBytes(Conversation2 conversation, byte[] bytes) {
        imageBytes = bytes;
        if (bytes == null || conversation == null) return;
        PendingAttachment attachment = new PendingAttachment(activeSession, conversation, false);
        attachment.displayName = "photo-" + System.currentTimeMillis() + ".jpg";
        attachment.mimeType = "image/jpeg";
        attachment.bytes = bytes;
        decodeImageAttachment(attachment);
    }

    public final void showMessage(Conversation2 conversation, ChatMessage message, boolean uploaded) {
        if (!conversation.messages.contains(message)) appendMessage(conversation, message);
        // An uploaded voice note (DeferredMediaTask 0) goes to the chat's members.
        if (uploaded) enqueueMessage(conversation, message, true);
    }

    public final void sendAudioMessage(Conversation2 conversation, File file, long duration, String mimeType, String label) {
        sendVoiceNote(conversation, file, duration, mimeType, label);
    }

    /** DeferredMediaTask 0 uploads the file and sends the "Voice note m:ss" message with the upload key. */
    public final void sendVoiceNote(Conversation2 conversation, File file, long duration, String mimeType, String label) {
        if (conversation == null || file == null) return;
        executor.execute(new DeferredMediaTask(this, file, mimeType, label, duration, conversation));
    }

    public final void pendingVoiceNote(Conversation2 conversation, String text) {
        if (inputField != null && conversation == currentChat) inputField.setText(text);
    }

    /** The chats to send a translated voice note to, in the order of groups, as DialogClickHandler4 reads them. */
    public final void showVoiceNoteTargets(String text, String language) {
        String[] titles = new String[groups.size()];
        for (int i = 0; i < titles.length; i++) titles[i] = displayNameOrText(groups.get(i).title, groups.get(i).id);
        new AlertDialog.Builder(this).setTitle(localize("Send translation as voice note")).setItems(titles, new DialogClickHandler4((Object) this, text, language, 5)).show();
    }

    public final void retryMessage(Conversation2 conversation, ChatMessage message, boolean silent) {
        message.deliveryState = "sending";
        message.sendAttempts++;
        message.lastSendAttemptAt = System.currentTimeMillis();
        applyChange(conversation, message);
        String sendId = message.clientMessageId == null || message.clientMessageId.isEmpty() ? getStableId(message) : message.clientMessageId;
        synchronized (starredIds) {
            starredIds.add(sendId);
        }
        executor.execute(new MainActivityUiTask(this, conversation, message, activeSession, sendId, !silent));
    }

    /** The send's callback (UiThreadBiConsumer) hands the chat's language, the translation made before sending (empty when none) and its tier. */
    public final void sendTextMessage(Conversation2 conversation, String text, String targetLanguage, String translation, String tier, boolean viewOnce, boolean urgent, String formatting, String conversationKey, String replyToId, String mediaPath, java.util.function.Consumer callback) {
        if (!conversationKey.isEmpty() && !conversationKey.equals(computeConversationKey())) return;
        if (viewOnce) {
            // Sent by ActivityTask 18; MainActivityUiTask 3 shows it as its label once sent and leaves the draft on failure.
            String sendId = UUID.randomUUID().toString();
            ChatMessage message = new ChatMessage(sendId, activeSession == null ? "" : activeSession.email, text.trim(), "", "", "", AccountStore.currentTimeLabel(), true, true, "", "", "sending");
            message.clientMessageId = sendId;
            message.senderEmail = message.sender;
            message.viewOnce = true;
            message.origin = "View once message";
            message.attachments = formatting;
            new Thread(new ActivityTask(this, conversation, message, activeSession, conversationKey, callback, 18), "dw-view-once-send").start();
            return;
        }
        sendText(conversation, text, false, formatting, translation.isEmpty() ? "" : targetLanguage, translation);
        // Queued: the send handler's callback ends the pending send and clears the input.
        callback.accept(Boolean.TRUE);
    }

    public final boolean isAlreadySent(String messageId) {
        synchronized (starredIds) {
            if (starredIds.contains(messageId)) return true;
        }
        if (currentChat == null) return false;
        for (ChatMessage message : currentChat.messages) {
            if (messageId.equals(message.clientMessageId) || messageId.equals(message.remoteId)) return !"failed".equals(message.deliveryState);
        }
        return false;
    }

    public final void insertText(String text) {
        if (inputField == null || text == null) return;
        int start = Math.max(0, inputField.getSelectionStart());
        inputField.getText().insert(start, text);
    }

    public final void applyFormat(EditText field, String format) {
        ChatUtils.applyFormatting(field, format, null);
    }

    public final void resetComposer() {
        replyTarget = null;
        if (inputField != null) {
            inputField.setText("");
            inputField.setHint(localize("Message"));
        }
        hasSelection = false;
    }

    public final void prepareForSend() {
        if (inputField != null) hideKeyboard(inputField);
        // The text about to be sent is the chat's draft at this revision, which a sent message's DraftSaveCallback clears.
        saveComposerDraft();
    }

    /** The composer's unsent text (MainActivityTask4 5, 350 ms after typing stops): the open chat's draft as FormSubmission(text, formatting, revision, reply), in pendingRequests and the store's "drafts". */
    public final void saveComposerDraft() {
        String account = computeConversationKey();
        if (inputField == null || currentChat == null || account.isEmpty()) return;
        Payload typed = ChatUtils.extractTextAndSpans(inputField.getText());
        FormSubmission draft = new FormSubmission(typed.id, typed.body, searchQuery2, getStableId(replyTarget));
        if (draft.title.isEmpty()) pendingRequests.remove(account + ":" + currentChat.id);
        else pendingRequests.put(account + ":" + currentChat.id, draft);
        LocalChatStore store = getToolbarController();
        synchronized (store) {
            JSONArray drafts = LocalChatStore.withoutChat("chat", currentChat.id, store.getAccountArray(account, "drafts"));
            if (!draft.title.isEmpty()) {
                JSONObject entry = new JSONObject();
                LocalChatStore.putOrThrow(entry, "chat", currentChat.id);
                LocalChatStore.putOrThrow(entry, "text", draft.title);
                LocalChatStore.putOrThrow(entry, "formatting", draft.jsonArray);
                LocalChatStore.putOrThrow(entry, "revision", draft.description);
                LocalChatStore.putOrThrow(entry, "reply", draft.attachmentId);
                drafts.put(entry);
            }
            store.saveAccountArray(account, "drafts", drafts);
        }
    }

    public final void resetTitleView(TextView view) {
        if (view != null && currentChat != null) view.setText(displayNameOrText(currentChat.title, currentChat.id));
    }

    public final void loadOlderMessages(Conversation2 conversation, LinearLayout list, ScrollView scroll) {
        if (conversation != currentChat) return;
        int before = list.getChildCount();
        renderChatMessages(conversation, list);
        if (list.getChildCount() > before) scroll.post(new ScrollTo(scroll, 0));
    }

    public static ScopedValue findVisibleAnchor(ArrayList<ChatMessage> messages, LinearLayout rows, ScrollView scroll) {
        int top = scroll.getScrollY();
        for (int i = 0; i < rows.getChildCount() && i < messages.size(); i++) {
            View row = rows.getChildAt(i);
            if (row.getBottom() > top) return new ScopedValue(i, getStableId(messages.get(i)), row.getTop() - top);
        }
        return null;
    }

    public static boolean scrollToAnchor(ArrayList<ChatMessage> messages, LinearLayout rows, ScrollView scroll, ScopedValue anchor) {
        if (anchor == null) return false;
        for (int i = 0; i < rows.getChildCount() && i < messages.size(); i++) {
            if (String.valueOf(anchor.label).equals(getStableId(messages.get(i)))) {
                scroll.scrollTo(0, Math.max(0, rows.getChildAt(i).getTop() - anchor.count));
                return true;
            }
        }
        return false;
    }

    public final void requestSmartReplies(Conversation2 conversation, ChatMessage latest) {
        if (conversation != currentChat || inputField == null || latest == null || latest.mine || isDestroyed()) return;
        // Suggestions from the chat's recent messages go to the chat's callback when they come; one request a chat at a time.
        if (!pendingIds.add(conversation.id)) return;
        if (smartReplies == null) smartReplies = new SmartReplyHelper(this);
        ArrayList<TokenInfo> lines = new ArrayList<>();
        for (ChatMessage message : new ArrayList<>(conversation.messages)) lines.add(new TokenInfo(message.mine, message.body));
        executor.execute(new ContactListUpdater(smartReplies, lines, latest.body, new ModelDataCallback(this, conversation, 0), 0));
    }

    /** Gives the smart reply generator the executor it runs on. */
    public static final class SmartReplyExecutor implements provider.InstanceProvider {
        public final java.util.concurrent.Executor executor = java.util.concurrent.Executors.newSingleThreadExecutor();

        @Override
        public Object get() {
            return executor;
        }
    }

    /** The bundled smart reply backend the model manager is built on. */
    public static final class SmartReplyBackend implements backends.ReplyBackend {
    }

    public final void showMentionSuggestions(Conversation2 conversation, EditText field, LinearLayout container) {
        container.removeAllViews();
        String text = field.getText().toString();
        int at = text.lastIndexOf('@');
        if (at < 0 || conversation == null) {
            container.setVisibility(View.GONE);
            return;
        }
        String prefix = text.substring(at + 1).toLowerCase(Locale.ROOT);
        ArrayList<Contact> users = chatStore.loadUsers();
        for (String participant : conversation.participants) {
            // A known contact is named by its nickname and linked to its account (ActionClickListener12 mode 2).
            Contact user = null;
            for (Contact known : users) if (participant.equalsIgnoreCase(known.email)) user = known;
            String name = user == null || user.nickname == null || user.nickname.isEmpty() ? participant : user.nickname;
            if (!name.toLowerCase(Locale.ROOT).startsWith(prefix)) continue;
            TextView suggestion = createTextView("@" + name, 14, accentColor, Typeface.NORMAL);
            suggestion.setPadding(dpToPx(10), dpToPx(6), dpToPx(10), dpToPx(6));
            suggestion.setBackground(createRoundedBackground(surfaceColor, dpToPx(10), 0, 0));
            suggestion.setOnClickListener(new ActionClickListener12(field, new ScopedValue(at, "", text.length()), "@" + name,
                    toContactRequest(user == null ? "" : user.objectId, participant, name, "", ""), container));
            container.addView(suggestion);
        }
        container.setVisibility(container.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    public final String draftText2(Conversation2 conversation) {
        return getTargetLanguage(conversation);
    }

    public final void showMessageNotification(String title, String text, String sender, String conversationId, boolean urgent) {
        if (!previewsPaused || conversationId.equals(currentChat == null ? null : currentChat.id)) return;
        Toast.makeText(this, joinNonBlank(": ", displayNameOrText(sender, title), shortenText(text)), urgent ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public final void showNotification(String title, String text, String sender, String conversationId, boolean urgent) {
        showMessageNotification(title, text, sender, conversationId, urgent);
    }

    // ---- navigation to the other activities and panels ----

    public final void openProfessionalDirectory(String mode) {
        startActivity(new Intent(this, ProfessionalNetworkActivity.class).putExtra("professional_mode", mode));
    }

    public final void openProfile(String profileId, boolean fromDirectory) {
        startActivity(new Intent(this, ProfessionalNetworkActivity.class).putExtra("professional_mode", "profile").putExtra("profile_id", profileId));
    }

    public final void openOwnProfile() {
        pushScreen(buildProfileScreen());
    }

    public final ScrollView buildProfileScreen() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        Session signedIn = activeSession;
        if (signedIn == null) {
            column.addView(createEmptyView(localize("Sign in to see your profile.")));
            return scroll;
        }
        String name = displayNameOrText(signedIn.displayName, signedIn.email);
        column.addView(createAvatarView(72, name, "", signedIn.avatarUrl), new LinearLayout.LayoutParams(dpToPx(72), dpToPx(72)));
        column.addView(createTextView(name, 20, textColor, Typeface.BOLD));
        column.addView(createTextView(joinNonBlank(" \u00b7 ", signedIn.nickname == null || signedIn.nickname.isEmpty() ? "" : "@" + signedIn.nickname, signedIn.email, signedIn.phone), 13, mutedColor, Typeface.NORMAL));
        column.addView(createTextView(joinNonBlank(" \u00b7 ", signedIn.language, signedIn.region, signedIn.area), 13, mutedColor, Typeface.NORMAL));
        addSpacer(column);
        column.addView(createOpenRow(R.drawable.ic_dw_photo, accentColor, localize("Change photo"), "", new ButtonClickListener(this, 12)));
        column.addView(createOpenRow(R.drawable.ic_dw_edit, accentColor, localize("Edit profile"), "", new ButtonClickListener(this, 9)));
        column.addView(createOpenRow(R.drawable.ic_dw_share, accentColor, localize("Share my contact"), "", new ActivityActionClickListener(this, 17)));
        column.addView(createOpenRow(R.drawable.ic_dw_company, accentColor, localize("Professional profile"), "", new MainActivityClickListener2(this, 21)));
        return scroll;
    }

    public final void showAccountScreen() {
        if (activeSession != null) {
            // Signed in, Account and Edit profile open the profile editor.
            pushScreen(buildProfileEditor());
            return;
        }
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        column.setPadding(dpToPx(24), dpToPx(32), dpToPx(24), dpToPx(24));
        scroll.addView(column);
        column.addView(createTextView(localize(activeSession == null ? "Create account" : "Account"), 22, textColor, Typeface.BOLD));
        TextView status = createTextView("", 13, mutedColor, Typeface.NORMAL);
        EditText email = createTextInput(localize("Email"));
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText password = createTextInput(localize("Password"));
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        EditText name = createTextInput(localize("Display name"));
        // The phone row: the region Spinner over PhoneRegions.regions and the phone field.
        ArrayList<String> regionLabels = new ArrayList<>();
        for (Country region : PhoneRegions.regions) regionLabels.add(region.name + " " + region.dialingCode);
        Spinner region = new Spinner(this);
        region.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, regionLabels));
        EditText phone = createTextInput(localize("Phone number"));
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        EditText nickname = createTextInput(localize("Unique nickname"));
        EditText code = createTextInput(localize("Verification code"));
        column.addView(email, fullWidthParams());
        column.addView(password, fullWidthParams());
        column.addView(name, fullWidthParams());
        column.addView(region, fullWidthParams());
        column.addView(phone, fullWidthParams());
        column.addView(nickname, fullWidthParams());
        column.addView(code, fullWidthParams());
        column.addView(status);
        Button create = createActionButton(localize("Create account"));
        Button verify = createActionButton(localize("Verify email"));
        Button resend = createActionButton(localize("Resend code"));
        Button back = createActionButton(localize("Back to sign in"));
        styleButton(create, true);
        create.setOnClickListener(new AccountCreateClickListener(this, status, create, verify, resend, back, email, password, name, new BackendClient(this, region, phone), nickname));
        verify.setOnClickListener(new VerifyEmail(this, code));
        resend.setOnClickListener(new ResetRequestClickListener(this, status, create, verify, resend, back, email, 1));
        back.setOnClickListener(new MainClick(this, activeSession == null ? MainClick.SIGN_IN : MainClick.BACK, 0));
        column.addView(create, fullWidthParams());
        column.addView(verify, fullWidthParams());
        column.addView(resend, fullWidthParams());
        column.addView(back, fullWidthParams());
        if (rootLayout == null) {
            screenRoot = scroll;
            setContentView(scroll);
        } else {
            pushScreen(scroll);
        }
    }

    /** The profile editor: name, country and phone, nickname and area; ActionClickListener6 4 checks them and saves (ProfileSaveRunnable) with the account's visibility. */
    public final ScrollView buildProfileEditor() {
        Session signedIn = activeSession;
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Edit profile"), 20, textColor, Typeface.BOLD));
        EditText name = createTextInput(localize("Display name"));
        name.setText(signedIn.displayName);
        Payload number = PhoneRegions.parsePhoneNumber(signedIn.phone, PhoneRegions.defaultRegionCode());
        ArrayList<String> regionLabels = new ArrayList<>();
        for (Country region : PhoneRegions.regions) regionLabels.add(region.name + " " + region.dialingCode);
        Spinner region = new Spinner(this);
        region.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, regionLabels));
        region.setSelection(PhoneRegions.regionIndex(number.id));
        EditText phone = createTextInput(localize("Phone number"));
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        phone.setText(number.body);
        EditText nickname = createTextInput(localize("Unique nickname"));
        nickname.setText(signedIn.nickname);
        EditText area = createTextInput(localize("Area"));
        area.setText(signedIn.area);
        Button save = createActionButton(localize("Save"));
        styleButton(save, true);
        save.setOnClickListener(new ActionClickListener6(this, name, new BackendClient(this, region, phone), nickname, area, save, 4));
        for (View field : new View[] {name, region, phone, nickname, area, save}) column.addView(field, fullWidthParams());
        return scroll;
    }

    /** Verify email: the typed code goes to DispatchRunnable case 7 as a sign-up token hash. */
    public static final class VerifyEmail implements View.OnClickListener {
        public final MainActivity activity;
        public final EditText code;

        public VerifyEmail(MainActivity activity, EditText code) {
            this.activity = activity;
            this.code = code;
        }

        @Override
        public void onClick(View view) {
            FormSubmissionSession verification = new FormSubmissionSession();
            verification.formId = "signup";
            verification.sessionSupplier = "";
            verification.canSubmit = "";
            verification.validator = code.getText().toString().trim();
            activity.executor.execute(new DispatchRunnable(activity, verification, 7));
        }
    }

    public final void shareCurrentAccount() {
        Session signedIn = activeSession;
        if (signedIn == null) return;
        String handle = signedIn.nickname == null || signedIn.nickname.isEmpty() ? signedIn.email : "@" + signedIn.nickname;
        startActivity(Intent.createChooser(buildShareIntent(localize("Chat with me on DW Communication:") + " " + handle), localize("Share")));
    }

    /** The invite sheet: each channel's task has an invite link made and shares it there (shareInviteLink). */
    public final void showInviteOptions() {
        if (activeSession == null) return;
        ArrayList<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(R.drawable.ic_dw_mail, new MainActivityTask2(this, 25), localize("SMS")));
        items.add(new ActionItem(R.drawable.ic_dw_chats, new MainActivityTask2(this, 26), "WhatsApp"));
        items.add(new ActionItem(R.drawable.ic_dw_chats, new MainActivityDeferredTask(this, 0), "WeChat"));
        items.add(new ActionItem(R.drawable.ic_dw_share, new MainActivityDeferredTask(this, 1), localize("More apps")));
        AppPrefs.buildMessageActionsDialog(this, localize("Invite someone"), null, items);
    }

    public final Intent buildShareIntent(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /** Makes an invite code at the backend (ContactListUpdater 25); the callbacks share its link on their channel. */
    public final void shareInviteLink(ActivityCallbacks callbacks) {
        executor.execute(new ContactListUpdater(this, activeSession, callbacks, "https://play.google.com/store/apps/details?id=" + getPackageName()));
    }

    public final void shareContactQr(Bitmap bitmap, String text, String channel) {
        Intent intent = buildShareIntent(text);
        if ("sms".equals(channel)) intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text);
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            startActivity(Intent.createChooser(buildShareIntent(text), localize("Share")));
        }
    }

    /** A black-on-white QR code of {@code text}, drawn with ZXing's encoder. */
    public final Bitmap createQrBitmap(String text) {
        int size = dpToPx(220);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }

    public final Bitmap buildQrBitmap(String text) {
        return createQrBitmap(text);
    }

    public final Bitmap buildContactQr() {
        Session signedIn = activeSession;
        return createQrBitmap("eagle://contact/" + (signedIn == null ? "" : AccountStore.normalizeKey(signedIn.email)));
    }

    public final void showContactsScreen() {
        selectTab(1);
    }

    public final void showContacts() {
        selectTab(1);
    }

    public final void reloadContacts() {
        if (screenState == 1 && currentChat == null && screenStack.isEmpty() && contentContainer != null) showScreen(1);
    }

    public final void showContacts(ArrayList contacts, boolean synced) {
        ArrayList<Contact> users = new ArrayList<>();
        for (Object item : contacts) {
            if (item instanceof Contact) users.add((Contact) item);
            if (!(item instanceof ContactRequest)) continue;
            ContactRequest request = (ContactRequest) item;
            // The contact's account id (BackendClient.parseUser keeps it as the note), as admin access and mentions read it.
            users.add(new Contact(request.note.isEmpty() ? request.requestId : request.note, request.email, request.displayName, "", "", request.phone, request.avatarUrl, "", request.normalizedKey, false, true));
        }
        if (!users.isEmpty()) chatStore.saveUsers(users);
        reloadContacts();
    }

    public final void findDeviceContacts() {
        if (checkSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 4120);
            return;
        }
        // The phone book matched against the app's users (MainActivityTask5 3), listed by AttachmentPreparer 23.
        executor.execute(new MainActivityTask5(this, activeSession, 3));
    }

    public final void syncContacts(boolean hydrate) {
        if (activeSession == null || previewMode) return;
        executor.execute(new DeferredAction(this, activeSession, currentChat == null ? new Conversation2("", "", "", "direct", 0, false) : currentChat, hydrate, 1));
    }

    /** The phone book's numbers and e-mails, to match; each one's name in the phone book is its label. */
    public final SecureStore loadContacts() {
        SecureStore store = new SecureStore(10);
        for (Uri uri : new Uri[]{android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_URI}) {
            Cursor rows = getContentResolver().query(uri, new String[]{"display_name", "data1"}, null, null, null);
            while (rows != null && rows.moveToNext()) {
                if (rows.getString(1) == null) continue;
                ((ArrayList) store.storage).add(rows.getString(1));
                ((LinkedHashMap) store.owner).put(rows.getString(1).trim().toLowerCase(Locale.ROOT), rows.getString(0));
            }
            if (rows != null) rows.close();
        }
        return store;
    }

    /** Opens the direct chat with the sender of the message. */
    public final void openContact(ChatMessage message) {
        openDirectChat(message.senderEmail, senderName(message), message.senderNickname, "", "", "");
    }

    public final void openContact(ContactRequest contact) {
        openDirectChat(contact.peerId, contact.displayName, contact.normalizedKey, contact.avatarUrl, contact.publicKey, contact.label);
    }

    public final void openContactChat(ContactInvite contact) {
        openDirectChat(contact.peerId, contact.name, contact.sortKey, contact.avatarUrl, "", "");
    }

    public final void onContactSelected(Conversation2 conversation, Contact contact) {
        if (conversation != null && contact != null && !conversation.participants.contains(contact.email)) {
            conversation.participants.add(contact.email);
            chatStore.updateConversationCache(groups);
        }
        refreshConversation(conversation);
    }

    public static ContactRequest toContact(ContactInvite invite) {
        ContactRequest request = toContactRequest(invite.id, invite.peerId, invite.name, invite.avatarUrl, invite.note);
        if (invite.sortKey != null && !invite.sortKey.isEmpty()) request.normalizedKey = invite.sortKey;
        return request;
    }

    public static ContactRequest toSessionInfo(ContactInvite invite) {
        return toContact(invite);
    }

    public static ContactRequest toSessionInfo(ActionItem item) {
        return toContactRequest(String.valueOf(item.code), item.label, item.label, "", item.subtitle);
    }

    public static ContactRequest toContactRequest(String id, String peerId, String name, String avatarUrl, String note) {
        ContactRequest request = new ContactRequest(id, peerId, name, avatarUrl, "", note, "", "", AccountStore.normalizeKey(peerId), true, false);
        request.email = peerId;
        return request;
    }

    public final void removeRequest(ContactRequest request) {
        cachedContacts.remove(request);
        renderUserList((LinearLayout) screenRoot.findViewWithTag("requests"), cachedContacts, "");
    }

    public final void renderUserList(LinearLayout container, ArrayList users, String query) {
        if (container == null) return;
        container.removeAllViews();
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (Object item : users) {
            String name;
            View.OnClickListener listener;
            if (item instanceof ContactRequest) {
                ContactRequest request = (ContactRequest) item;
                name = displayNameOrText(request.displayName, request.email);
                listener = new ActivityClickListener(this, request, 0);
            } else if (item instanceof Contact) {
                Contact contact = (Contact) item;
                name = displayNameOrText(contact.displayName, contact.email);
                listener = new MainClick(this, MainClick.RUN, 0, new OpenDirectChat(this, contact));
            } else {
                continue;
            }
            if (!needle.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(needle)) continue;
            container.addView(createOpenRow(R.drawable.ic_dw_profile, accentColor, name, "", listener));
        }
        if (container.getChildCount() == 0) container.addView(createEmptyStateText("No matching users"));
    }

    /** The users list's rows (screen 5): a row opens a chat, its buttons change the account's access (ClickListener 12) or send it a password reset (RemoveClickListener 21). */
    public final void showUsers(LinearLayout container, ArrayList users, String query) {
        container.removeAllViews();
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (Object item : users) {
            if (!(item instanceof Contact)) continue;
            Contact user = (Contact) item;
            String name = displayNameOrText(user.displayName, user.email);
            if (!needle.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(needle)) continue;
            LinearLayout row = createRowLayout();
            row.addView(createOpenRow(R.drawable.ic_dw_profile, accentColor, name, user.active ? user.email : localize("Disabled"),
                    new MainClick(this, MainClick.RUN, 0, new OpenDirectChat(this, user))), new LinearLayout.LayoutParams(0, -2, 1f));
            ImageButton access = createIconButton("Account access", user.active ? R.drawable.ic_dw_alert : R.drawable.ic_dw_check, false);
            access.setOnClickListener(new ClickListener(this, user, users, access, 12));
            row.addView(access, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
            ImageButton reset = createIconButton("Reset password", R.drawable.ic_dw_lock, false);
            reset.setOnClickListener(new RemoveClickListener(this, reset, user, 21));
            row.addView(reset, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
            container.addView(row, fullWidthParams());
        }
        if (container.getChildCount() == 0) container.addView(createEmptyStateText("No matching users"));
    }

    public final void updateSearchContainer(LinearLayout container, String query) {
        renderConversationList(container, query);
    }

    public final void searchContacts(String query, LinearLayout results, TextView status, ScrollView scroll, int[] token, int generation) {
        searchPeople(query, results, status, scroll, token, generation);
    }

    /** People at the server and company groups (SearchResultsTask 0; PeopleSearchUpdater shows them). */
    public final void searchPeople(String query, LinearLayout results, TextView status, ScrollView scroll, int[] token, int generation) {
        if (token[0] != generation) return;
        new Thread(new SearchResultsTask(this, query, currentSession, scroll, generation, token, status, results, 0), "dw-people-search").start();
    }

    public final void showPeopleResults(ArrayList people, ArrayList companies, LinearLayout container, TextView status) {
        renderUserList(container, people, "");
        // The company groups found (dw_group_joins rows) under the people, as company rows.
        ArrayList records = new ArrayList();
        for (Object row : companies) records.add(BackendClient.parseCompany((JSONObject) row));
        LinearLayout companyRows = createColumnLayout();
        container.addView(companyRows, fullWidthParams());
        renderApprovals(records, companyRows, status);
        status.setText(formatResultCount(people.size() + companies.size()));
    }

    public final void findFor(ArrayList items, LinearLayout container, TextView status, ImageButton clear) {
        showJoinRequests(items, container, status, clear);
    }

    public final void populateContactRows(Conversation2 conversation, ArrayList items, LinearLayout container, TextView status) {
        showConversationJoinRequests(conversation, items, container, status);
    }

    public final void sendContactInvite2(String value) {
        executor.execute(new MainActivityAction(this, value, 2));
    }

    public final void showBlockDialog(ContactInvite invite) {
        new AlertDialog.Builder(this).setTitle(localize("Block invitation?")).setMessage(invite.name)
                .setNegativeButton(localize("Cancel"), null)
                .setPositiveButton(localize("Block"), new InviteDecision(this, "block", invite)).show();
    }

    public static final class InviteDecision implements DialogInterface.OnClickListener {
        public final MainActivity activity;
        public final String action;
        public final ContactInvite invite;

        public InviteDecision(MainActivity activity, String action, ContactInvite invite) {
            this.activity = activity;
            this.action = action;
            this.invite = invite;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.updateInvitation(action, invite);
        }
    }

    /** Accepts, ignores or blocks an invitation in the background; the review list reloads after. */
    public final void updateInvitation(String action, ContactInvite invite) {
        if (activeSession == null) return;
        executor.execute(new InOrder(new BackgroundTaskRunner(this, action, invite, activeSession, 20), new LoadPacksTask(this, true, activeSession)));
    }

    /** Runs its steps one after the other on one thread: an answer, then the reload of the list it changed. */
    public static final class InOrder implements Runnable {
        public final Runnable[] steps;

        public InOrder(Runnable... steps) {
            this.steps = steps;
        }

        @Override
        public void run() {
            for (Runnable step : steps) step.run();
        }
    }

    public final void applyConfig(ContactInvite invite) {
        if (invite == null || invite.peerId == null || invite.peerId.trim().isEmpty()) return;
        openDirectChat(invite.peerId, invite.name, "", invite.avatarUrl, "", invite.peerId);
    }

    /** An opened invite or join link goes where its scanned code goes; My QR's shared link carries its code as invite=. */
    public final void acceptPendingInvite() {
        Intent intent = getIntent();
        Uri link = intent == null ? null : intent.getData();
        if (link == null || activeSession == null) return;
        // The launch's session refresh closes the people dialogs when it lands (TaggedTask 0): the link waits for it.
        if (refreshingSession) {
            mainHandler2.postDelayed(new MainActivityTask4(this, 8), 360L);
            return;
        }
        getIntent().setData(null);
        String code = link.isHierarchical() ? link.getQueryParameter("invite") : null;
        handleScannedCode(code != null ? "eagle://contact/invite?code=" + code : link.toString());
    }

    public final void showContactInvitations(ArrayList invites, boolean fromServer) {
        // The daily reminder (MainActivityTask3 5) opens the Invitations screen, which lists them once loaded; the
        // screen's own loads (DeferredAction 2) find it built and don't bring it back after the user left it.
        if (fromServer && !invites.isEmpty() && invitationList == null) openNotifications();
        updateBadges();
        updateInvitationBadge(anchorView, !invites.isEmpty());
        if (invitationList == null || screenState != INVITATIONS || currentChat != null) return;
        ((ArrayList) invitationList.data).clear();
        ((ArrayList) invitationList.data).addAll(invites);
        invitationList.run();
    }

    /** The Invitations screen's list of pending requests (MainActivityTask3 mode 0 draws it, filtered by its search field). */
    public MainActivityTask3 invitationList;

    public final ScrollView buildInvitationReview() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Invitations"), 20, textColor, Typeface.BOLD));
        TextView status = createTextView(localize("Loading invitations..."), 13, mutedColor, Typeface.NORMAL);
        EditText search = (EditText) createSearchField("Search invitations");
        column.addView(search, fullWidthParams());
        LinearLayout list = createColumnLayout();
        list.addView(status);
        column.addView(list, fullWidthParams());
        invitationList = new MainActivityTask3(this, list, new ArrayList(), search, true, 0);
        addTextWatcher(search, invitationList);
        ImageButton refresh = createIconButton("Refresh invitations", R.drawable.ic_dw_refresh, false);
        column.addView(refresh, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        refresh.setOnClickListener(new MainClick(this, MainClick.RUN, 1, new LoadPacksTask(this, true, activeSession)));
        if (activeSession != null) executor.execute(new LoadPacksTask(this, true, activeSession));
        return scroll;
    }

    public final void loadContactReviews(LinearLayout list, TextView status, ImageButton refresh) {
        if (activeSession == null || previewMode) {
            status.setText(localize("No invitations await review"));
            addPreviewInvitations(list);
            return;
        }
        executor.execute(new ContactReviewLoader(this, activeSession, refresh, list, status, 1));
    }

    public final void addPreviewInvitations(LinearLayout list) {
        list.removeAllViews();
        list.addView(createEmptyView(localize("New contact invitations will appear here.")));
    }

    public final void renderJoinRequests(LinearLayout list, TextView status, ImageButton refresh) {
        loadContactReviews(list, status, refresh);
    }

    /** The requests to join the owner's company groups, loaded by CompanyAdminRefreshTask. */
    public final void showJoinRequests() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Join requests"), 20, textColor, Typeface.BOLD));
        TextView status = createTextView("", 13, mutedColor, Typeface.NORMAL);
        column.addView(status);
        LinearLayout list = createColumnLayout();
        column.addView(list, fullWidthParams());
        ImageButton refresh = createIconButton("Refresh join requests", R.drawable.ic_dw_refresh, false);
        column.addView(refresh, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        CompanyAdminRefreshTask load = new CompanyAdminRefreshTask(this, list, status, refresh, 1);
        refresh.setOnClickListener(new MainClick(this, MainClick.RUN, 0, load));
        showPanel(scroll);
        load.run();
    }

    /** One row a request: Approve (ActionClickListener7 mode 7) and Reject, confirmed (ActionClickListener mode 2). */
    public final void showJoinRequests(ArrayList requests, LinearLayout container, TextView counter, ImageButton close) {
        showJoinRequests(null, requests, container, counter, close);
    }

    /** In a group's info ({@code conversation} set) Approve is ActionClickListener7 mode 5 and Reject DialogButtonClick 2. */
    public final void showJoinRequests(Conversation2 conversation, ArrayList requests, LinearLayout container, TextView counter, ImageButton close) {
        container.removeAllViews();
        counter.setText(requests.isEmpty() ? localize("No join requests waiting.") : formatResultCount(requests.size()));
        for (Object item : requests) {
            if (!(item instanceof NameRecord)) continue;
            NameRecord request = (NameRecord) item;
            String asker = request.owner != null ? request.owner.displayName : request.title;
            LinearLayout row = createRowLayout();
            row.addView(createTextView(asker + " \u00b7 " + request.subtitle, 15, textColor, Typeface.NORMAL), new LinearLayout.LayoutParams(0, -2, 1f));
            ImageButton approve = createIconButton("Approve", R.drawable.ic_dw_check, false);
            ImageButton reject = createIconButton("Reject", R.drawable.ic_dw_close, false);
            approve.setOnClickListener(conversation != null ? new ActionClickListener7(this, conversation, request, requests, container, counter, approve, reject)
                    : new ActionClickListener7(this, request, requests, container, counter, close, approve, reject));
            reject.setOnClickListener(conversation != null ? new DialogButtonClick(this, asker + "\n" + request.subtitle, conversation, request, requests, container, counter, approve, reject, 2)
                    : new ActionClickListener(this, asker, request.subtitle, request, requests, container, counter, close, approve, reject));
            row.addView(approve, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
            row.addView(reject, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
            container.addView(row);
        }
    }

    public final void showConversationJoinRequests(Conversation2 conversation, ArrayList requests, LinearLayout container, TextView counter) {
        showJoinRequests(conversation, requests, container, counter, null);
    }

    /** Company group rows: an admin verifies or withdraws it (ActionClickListener12 mode 6); others ask to join. */
    public final void renderApprovals(final ArrayList approvals, final LinearLayout container, final TextView status) {
        container.removeAllViews();
        status.setText(formatResultCount(approvals.size()));
        for (Object item : approvals) {
            if (!(item instanceof ApprovalRecord)) continue;
            ApprovalRecord record = (ApprovalRecord) item;
            LinearLayout row = (LinearLayout) createSectionRow(R.drawable.ic_dw_company, record.url, joinNonBlank(" \u00b7 ", "@" + record.description,
                    localize(record.active ? "Verified" : "Not verified"), localize(record.approved ? "Member" : record.isPending() ? "Join request pending" : "")));
            // A tap joins or opens the company (ClickListener 22); the icon tells which (ContactListUpdater 15).
            ImageView state = new ImageView(this);
            row.addView(state, new LinearLayout.LayoutParams(dpToPx(24), dpToPx(24)));
            new ContactListUpdater(this, record, state, row, 15).run();
            row.setOnClickListener(new ClickListener(this, record, state, row, 22));
            container.addView(row);
            if (activeSession != null && activeSession.admin) {
                Button verify = createActionButton(localize(record.active ? "Withdraw verification" : "Verify"));
                verify.setOnClickListener(new ActionClickListener12(this, record, approvals, container, status));
                container.addView(verify);
            } else if (!record.approved && !record.isPending()) {
                Button join = createActionButton(localize("Ask to join"));
                final ApprovalRecord target = record;
                join.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        new Thread(new BackgroundTaskRunner(MainActivity.this, target, activeSession, new Runnable() {
                            public void run() { renderApprovals(approvals, container, status); }
                        }, 2), "dw-company-join").start();
                    }
                });
                container.addView(join);
            }
        }
    }

    public final void renderCompanyGroups(ArrayList companies, LinearLayout container, TextView status) {
        renderApprovals(companies, container, status);
    }

    public final void updateCompanyRows(ArrayList rows, LinearLayout container, TextView status) {
        renderApprovals(rows, container, status);
    }

    public static ArrayList searchCompanyChats(String query) {
        return new ArrayList();
    }

    public final void openCompany(ApprovalRecord company, Object unused) {
        startActivity(new Intent(this, CompanyWorkspaceActivity.class).putExtra("company_code", company.code).putExtra("company_name", company.name));
    }

    // ---- the remaining screens, dialogs and settings ----

    public final LocalChatStore getLocalChatStore() {
        if (localChatStore == null) localChatStore = new LocalChatStore(this);
        return localChatStore;
    }

    public final LocalChatStore getToolbarController() {
        return getLocalChatStore();
    }

    public final String getPreferredName() {
        Session signedIn = activeSession;
        if (signedIn == null) return "";
        return displayNameOrText(signedIn.nickname, displayNameOrText(signedIn.displayName, signedIn.email));
    }

    /** Also handed a failed load's message: a session error ends the session and counts as handled. */
    public final boolean hasPermission(String permission) {
        if (handleSessionError(permission)) return true;
        return permission != null && checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public final void showMainMenu() {
        String[] labels = {localize("Settings"), localize("Profile"), localize("Saved messages"), localize("Status"), localize("Work"), localize("Forms"), localize("Help"), localize("Sign out")};
        View.OnClickListener[] actions = {new MainActivityClickListener(this, 1), new MainActivityClickListener2(this, 14), new MainActivityClickListener2(this, 16),
                new MainActivityClickListener2(this, 4), new MainActivityClickListener2(this, 0), null, new ActivityActionClickListener(this, 3), new MainActivityClickListener(this, 0)};
        new AlertDialog.Builder(this).setItems(labels, new MenuChoice(this, actions)).show();
    }

    /** The menu's items: each runs the first commit's listener for it; Forms has none. */
    public static final class MenuChoice implements DialogInterface.OnClickListener {
        public final MainActivity activity;
        public final View.OnClickListener[] actions;

        public MenuChoice(MainActivity activity, View.OnClickListener[] actions) {
            this.activity = activity;
            this.actions = actions;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (actions[which] != null) actions[which].onClick(null);
            else activity.selectTab(8);
        }
    }

    public final void showMoreOptions() {
        showMainMenu();
    }

    public final void onToolbarAction() {
        showMainMenu();
    }

    public final void showSettingsDialog() {
        selectTab(3);
    }

    public final void refreshSettings() {
        if (currentScreen == 3 && currentChat == null) showScreen(3);
    }

    public final void openSettingsSection(int section) {
        switch (section) {
            case 0:
                showScreen(buildGeneralSettings());
                return;
            case 5:
                showScreen(buildNotificationSettings());
                return;
            case 6:
                showScreen(buildPrivacySettings());
                return;
            default:
                showScreen(buildSettingsScreen2());
        }
    }

    /** The home is the tab the user was on (Back from an Apps category lands on Apps again). */
    public final View buildHomeScreen() {
        selectTab(currentTab);
        return tabRoot;
    }

    public final ScrollView buildAccessScreen() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Access"), 20, textColor, Typeface.BOLD));
        column.addView(createOpenRow(R.drawable.ic_dw_company, accentColor, localize("Company workspace"), "", new WorkspaceClickListener(this, new ActivityStateCheck(this, sessionInfo, session2, session.resolveSupabaseUrl(), 1), 0)));
        column.addView(createOpenRow(R.drawable.ic_dw_lock, accentColor, localize("Company settings"), "", new MainActivityClickListener(this, 26)));
        column.addView(createOpenRow(R.drawable.ic_dw_group, accentColor, localize("Company people"), "", new MainActivityClickListener(this, 27)));
        column.addView(createOpenRow(R.drawable.ic_dw_mail, accentColor, localize("Join requests"), "", new MainActivityClickListener(this, 20)));
        column.addView(createOpenRow(R.drawable.ic_dw_check, accentColor, localize("Attendance"), "", new MainActivityClickListener(this, 28)));
        column.addView(createOpenRow(R.drawable.ic_dw_search, accentColor, localize("Professional directory"), "", new MainActivityClickListener(this, 25)));
        column.addView(createOpenRow(R.drawable.ic_dw_document, accentColor, localize("Document recovery"), "", new MainActivityClickListener(this, 29)));
        column.addView(createOpenRow(R.drawable.ic_dw_add, accentColor, localize("Register a company"), "", new View.OnClickListener() {
            public void onClick(View v) { showCompanyRegistration(); }
        }));
        column.addView(createOpenRow(R.drawable.ic_dw_search, accentColor, localize("Join a company"), "", new View.OnClickListener() {
            public void onClick(View v) { showPanel(buildCompanySearch(false)); }
        }));
        if (activeSession != null && activeSession.admin) {
            column.addView(createOpenRow(R.drawable.ic_dw_check, accentColor, localize("Company review"), "", new MainActivityClickListener(this, 13)));
            // The owner dashboard: AttachmentPreparer 27 loads it, BackgroundTaskRunner 5 adds its rows here.
            LinearLayout dashboard = createColumnLayout();
            dashboard.addView(createTextView(localize("Owner dashboard"), 16, textColor, Typeface.BOLD));
            column.addView(dashboard, fullWidthParams());
            executor.execute(new AttachmentPreparer(this, currentSession, dashboard, 27));
            column.addView(createOpenRow(R.drawable.ic_dw_lock, accentColor, localize("Assign Nearby direct"), "", new View.OnClickListener() {
                public void onClick(View v) { showNearbyAssignments(); }
            }));
        }
        column.addView(createOpenRow(R.drawable.ic_dw_profile, accentColor, localize("Users"), "", new MainActivityClickListener2(this, 28)));
        return scroll;
    }

    /** Screen 5, the users: Sync users (PublishClickListener 1) saves the server's list; DeferredUiTask 0 searches (UserSearchTask, 25 a page for an admin, else the saved users) with the status filter, StepClickListener3 pages. */
    public final ScrollView buildUserSearch() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Users"), 20, textColor, Typeface.BOLD));
        Button sync = createActionButton(localize("Sync users"));
        sync.setOnClickListener(new PublishClickListener(this, sync, 1));
        column.addView(sync, fullWidthParams());
        LinearLayout bar = createRowLayout();
        EditText query = createTextInput(localize("Search users"));
        bar.addView(query, new LinearLayout.LayoutParams(0, -2, 1f));
        ImageButton search = createIconButton(localize("Search"), R.drawable.ic_dw_search, false);
        bar.addView(search, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        column.addView(bar, fullWidthParams());
        final String[] keys = {"all", "active", "disabled", "admins"};
        final Spinner filter = new Spinner(this);
        filter.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{localize("All"), localize("Active"), localize("Disabled"), localize("Admins")}));
        column.addView(filter, fullWidthParams());
        TextView status = createTextView("", 13, mutedColor, Typeface.NORMAL);
        column.addView(status);
        LinearLayout list = createColumnLayout();
        column.addView(list, fullWidthParams());
        LinearLayout paging = createRowLayout();
        Button previous = createActionButton(localize("Prev"));
        Button next = createActionButton(localize("Next"));
        paging.addView(previous, new LinearLayout.LayoutParams(0, -2, 1f));
        paging.addView(next, new LinearLayout.LayoutParams(0, -2, 1f));
        column.addView(paging, fullWidthParams());
        final String[] statusFilter = {"all"};
        final int[] offset = new int[1];
        final Runnable[] load = {new DeferredUiTask(this, list, chatStore.loadUsers(), query, status, previous, next, new int[1], offset, search, statusFilter)};
        search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { offset[0] = 0; load[0].run(); }
        });
        filter.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                if (keys[position].equals(statusFilter[0])) return;
                statusFilter[0] = keys[position];
                offset[0] = 0;
                load[0].run();
            }

            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        previous.setOnClickListener(new StepClickListener3(offset, load, 0));
        next.setOnClickListener(new StepClickListener3(offset, load, 1));
        load[0].run();
        return scroll;
    }

    /** The owner's Nearby direct assignments, 25 a page: ActivityActionTask 2 loads (OwnerGrantsLoader), StepClickListener2 pages, a switch assigns. */
    public final void showNearbyAssignments() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Assign Nearby direct"), 20, textColor, Typeface.BOLD));
        EditText query = createTextInput(localize("Search by e-mail"));
        column.addView(query, fullWidthLayoutParams());
        Button search = createActionButton(localize("Search"));
        column.addView(search, fullWidthParams());
        TextView summary = createTextView("", 13, mutedColor, Typeface.NORMAL);
        column.addView(summary);
        LinearLayout list = createColumnLayout();
        column.addView(list, fullWidthParams());
        LinearLayout paging = createRowLayout();
        Button previous = createActionButton(localize("Previous"));
        Button next = createActionButton(localize("Next"));
        paging.addView(previous, new LinearLayout.LayoutParams(0, -2, 1f));
        paging.addView(next, new LinearLayout.LayoutParams(0, -2, 1f));
        column.addView(paging, fullWidthParams());
        final int[] offset = new int[1];
        final ActivityActionTask load = new ActivityActionTask(this, query, list, summary, offset, previous, next, new int[1], 2);
        search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { offset[0] = 0; load.run(); }
        });
        previous.setOnClickListener(new StepClickListener2(offset, load, 0));
        next.setOnClickListener(new StepClickListener2(offset, load, 1));
        showPanel(scroll);
        load.run();
    }

    public final ScrollView buildAdminPanel() {
        return buildCompanySearch(true);
    }

    /** Company groups by name or handle: an admin's review (ChatListAdapter kind 9, as typed) or a search to join. */
    public final ScrollView buildCompanySearch(final boolean review) {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize(review ? "Company review" : "Join a company"), 20, textColor, Typeface.BOLD));
        final EditText query = createTextInput(localize("Company name or handle"));
        column.addView(query, fullWidthLayoutParams());
        final TextView status = createTextView("", 13, mutedColor, Typeface.NORMAL);
        column.addView(status);
        final LinearLayout list = createColumnLayout();
        column.addView(list, fullWidthParams());
        final int[] generation = new int[1];
        if (review) {
            addTextWatcher(query, new ChatListAdapter(this, query, list, status, generation, 9));
            return scroll;
        }
        Button search = createActionButton(localize("Search"));
        column.addView(search, 1 + column.indexOfChild(query));
        search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                status.setText(localize("Loading companies..."));
                new Thread(new BackgroundTask2(MainActivity.this, query.getText().toString(), activeSession, ++generation[0], generation, status, list), "dw-company-search").start();
            }
        });
        return scroll;
    }

    /** The server company registration form; DialogButtonClick mode 0 checks it and registers the group. */
    public final void showCompanyRegistration() {
        LinearLayout form = createPaddedColumn();
        EditText name = settingField(form, "Company name", "");
        EditText handle = settingField(form, "Handle", "");
        EditText description = settingField(form, "Description", "");
        EditText website = settingField(form, "Website", "");
        EditText email = settingField(form, "Contact email", activeSession == null ? "" : activeSession.email);
        byte[][] logo = new byte[1][];
        addPhotoPicker(form, logo, "Choose logo", 0);
        Button create = createActionButton(localize("Create company group"));
        form.addView(create, fullWidthLayoutParams());
        ScrollView scroll = createScrollView();
        scroll.addView(form);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(localize("Register a company")).setView(scroll)
                .setNegativeButton(localize("Cancel"), null).show();
        create.setOnClickListener(new DialogButtonClick(this, name, handle, description, website, email, create, dialog, logo, 0));
    }

    public final ScrollView buildCompanyAdminScreen() {
        return buildAccessScreen();
    }

    /** New team: a new group is made. */
    public final void handleWorkAction() {
        showNewGroupDialog();
    }

    public final void handlePeopleAction() {
        startQrScan();
    }

    /** The People screen (PeopleSearchDialog embedded) on the given tab. */
    public final void openListTab(ListTab tab) {
        if (tabDialog != null) tabDialog.dismiss();
        pushScreen(peopleSearch("", "", tab, false, true).rootLayout);
        setTitleText("People");
    }

    /** PeopleSearchDialog over this activity: the embedded People screen, or the People and groups, Group QR or invitation dialog. */
    public final PeopleSearchDialog peopleSearch(String conversationId, String inviteCode, ListTab tab, boolean contactInvite, boolean embedded) {
        return new PeopleSearchDialog(this, conversationId, inviteCode == null ? "" : inviteCode, tab, new BackendClient(this, new BackendApi(session), this),
                new ActivityStateCheck(this, sessionInfo, session2, session.resolveSupabaseUrl(), 1), new androidx.emoji2.text.p_2(5), contactInvite, embedded);
    }

    public final void showCallScreen() {
        selectTab(2);
    }

    public final void showNewCallDialog() {
        ArrayList<Conversation2> chats = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (Conversation2 conversation : groups) {
            if (conversation == null) continue;
            chats.add(conversation);
            names.add(displayNameOrText(conversation.title, conversation.id));
        }
        if (chats.isEmpty()) {
            Toast.makeText(this, localize("Start a chat first, then call from it."), Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(this).setTitle(localize("New call")).setItems(names.toArray(new String[0]), new CallChoice(this, chats)).show();
    }

    public static final class CallChoice implements DialogInterface.OnClickListener {
        public final MainActivity activity;
        public final ArrayList<Conversation2> chats;

        public CallChoice(MainActivity activity, ArrayList<Conversation2> chats) {
            this.activity = activity;
            this.chats = chats;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.startAudioCall(chats.get(which));
        }
    }

    public final void showCallOptionsDialog(Conversation2 conversation) {
        if (conversation == null) return;
        String[] labels = {localize("Audio call"), localize("Video call"), localize("Copy call link")};
        new AlertDialog.Builder(this).setTitle(displayNameOrText(conversation.title, conversation.id)).setItems(labels, new CallKindChoice(this, conversation)).show();
    }

    public static final class CallKindChoice implements DialogInterface.OnClickListener {
        public final MainActivity activity;
        public final Conversation2 conversation;

        public CallKindChoice(MainActivity activity, Conversation2 conversation) {
            this.activity = activity;
            this.conversation = conversation;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // ChatActionRunnable 17 creates the chat's join link and copies it.
            if (which == 2) new ChatActionRunnable(activity, conversation, 17).run();
            else activity.placeCall(conversation.title, which == 0 ? "audio" : "video", conversation.id, false);
        }
    }

    public final Conversation2 findMemberFor(CallEvent call) {
        Conversation2 conversation = findConversation(call.conversationId);
        if (conversation != null) return conversation;
        for (Conversation2 candidate : groups) {
            if (candidate != null && (call.callerEmail.equalsIgnoreCase(candidate.peerEmail) || call.targetEmail.equalsIgnoreCase(candidate.peerEmail))) return candidate;
        }
        return null;
    }

    public final View buildCallItem(CallEvent call) {
        Conversation2 conversation = findMemberFor(call);
        String name = conversation != null ? displayNameOrText(conversation.title, call.caller) : displayNameOrText(call.caller, call.callerEmail);
        String detail = joinNonBlank(" \u00b7 ", localize(call.callType), localize(call.state), AccountStore.timeLabel(call.callTime));
        return createOpenRow(R.drawable.ic_dw_call, "missed".equals(call.state) ? warningColor : accentColor, name, detail,
                conversation == null ? new ViewClickHandler(this, call, 13) : new ChatClickListener(this, false, conversation, 0));
    }

    /** The incoming call dialog: who calls, with Decline and Answer (CallActionClickListener 0 and 1). */
    public final void showIncomingCall(CallEvent call) {
        LinearLayout layout = createDialogLayout();
        layout.addView(createTextView(localize("Incoming " + ("video".equals(call.callType) ? "video" : "audio") + " call"), 14, mutedColor, Typeface.NORMAL));
        layout.addView(createTextView(displayNameOrText(call.caller, call.callerEmail), 20, textColor, Typeface.BOLD));
        LinearLayout buttons = createRowLayout();
        Button decline = createActionButton(localize("Decline"));
        Button answer = createActionButton(localize("Answer"));
        styleButton(answer, true);
        buttons.addView(decline, new LinearLayout.LayoutParams(0, -2, 1f));
        LinearLayout.LayoutParams answerParams = new LinearLayout.LayoutParams(0, -2, 1f);
        answerParams.leftMargin = dpToPx(10);
        buttons.addView(answer, answerParams);
        layout.addView(buttons, fullWidthParams());
        AlertDialog incoming = new AlertDialog.Builder(this).setView(layout).setCancelable(false).create();
        decline.setOnClickListener(new CallActionClickListener(this, incoming, call, 0));
        answer.setOnClickListener(new CallActionClickListener(this, incoming, call, 1));
        dialog = incoming;
        callerName = call.objectId;
        // However it closes, the ringing stops (DialogDismissListener4 1).
        incoming.setOnDismissListener(new DialogDismissListener4(this, incoming, 1));
        incoming.show();
        playRingtone(true);
    }

    public final void resumePendingCall() {
        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra("incoming_call_id") || activeSession == null) return;
        CallEvent call = ChatUtils.readIncomingCall(intent);
        intent.removeExtra("incoming_call_id");
        if (call != null) startActivity(CallActivity.buildCallIntent(this, call, "callee", activeSession, session));
    }

    /** Loads the status feed off the UI thread (ContactListUpdater 28); BackgroundTaskRunner 3 draws it into the list. */
    public final void refreshStatuses(LinearLayout list, ImageButton refresh) {
        if (refresh != null) refresh.setEnabled(false);
        executor.execute(new ContactListUpdater(this, activeSession, refresh, list, 28));
    }

    public final void refreshStatus() {
        if (screenState == 6 && currentChat == null && contentContainer != null) showScreen(6);
    }

    public final void showStatusScreen() {
        selectTab(6);
    }

    public final void showStatusComposer() {
        new ShareActionListener(this, statusFeed, 1).onClick(null);
    }

    public final void showSavedMessages() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Saved messages"), 20, textColor, Typeface.BOLD));
        int found = 0;
        for (Conversation2 conversation : groups) {
            if (conversation == null) continue;
            for (ChatMessage message : conversation.messages) {
                if (!message.starred) continue;
                column.addView(createOpenRow(R.drawable.ic_dw_star, accentColor, shortenText(getMessagePreview(message)), displayNameOrText(conversation.title, conversation.id),
                        new MainClick(this, MainClick.OPEN_CHAT, 0, conversation)));
                found++;
            }
        }
        if (found == 0) column.addView(createEmptyView(localize("Starred messages appear here.")));
        pushScreen(scroll);
    }

    public final void openPinnedMessages() {
        if (currentChat == null) return;
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Pinned and important"), 20, textColor, Typeface.BOLD));
        int found = 0;
        for (ChatMessage message : currentChat.messages) {
            if (message.deleted || (!message.important && !message.starred)) continue;
            column.addView(createTextView(shortenText(getMessagePreview(message)), 14, textColor, Typeface.NORMAL));
            found++;
        }
        if (found == 0) column.addView(createEmptyView(localize("Nothing pinned yet.")));
        pushScreen(scroll);
    }

    public final void showHelp() {
        new AlertDialog.Builder(this).setTitle(localize("Help"))
                .setMessage(localize("Chats translate each message into your language. Tap a chat to open it, hold a message for its actions, and use the menu for settings."))
                .setPositiveButton(localize("Close"), null).show();
    }

    public final void showAbout() {
        new AlertDialog.Builder(this).setTitle(localize("About")).setMessage("DW Communication " + appVersionLabel()).setPositiveButton(localize("Close"), null).show();
    }

    public final void showLicenses() {
        new AlertDialog.Builder(this).setTitle(localize("Licenses"))
                .setMessage(localize("This app uses open-source components under their own licenses."))
                .setPositiveButton(localize("Close"), null).show();
    }

    public final void showPrivacyInfo() {
        new AlertDialog.Builder(this).setTitle(localize("Privacy"))
                .setMessage(localize("Messages are sent through your data service. Phone translation runs only on this phone."))
                .setPositiveButton(localize("Close"), null).show();
    }

    public final void showOverview() {
        showAbout();
    }

    /** Category, subject, message and the diagnostics box, in the slots MultiActionDialogListener kind 0 reads. */
    public final void showFeedbackDialog() {
        LinearLayout layout = createDialogLayout();
        Spinner category = new Spinner(this);
        category.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{localize("Support"), localize("Feature request")}));
        layout.addView(category, fullWidthParams());
        EditText subject = createTextInput(localize("Subject"));
        layout.addView(subject, fullWidthParams());
        EditText input = createTextInput(localize("What can we improve?"));
        input.setSingleLine(false);
        layout.addView(input, fullWidthParams());
        CheckBox diagnostics = new CheckBox(this);
        diagnostics.setText(localize("Include diagnostics"));
        layout.addView(diagnostics, fullWidthParams());
        new AlertDialog.Builder(this).setTitle(localize("Send feedback")).setView(layout).setNegativeButton(localize("Cancel"), null)
                .setPositiveButton(localize("Send"), new MultiActionDialogListener(this, category, subject, input, diagnostics, 0)).show();
    }

    public final void showShareDialog() {
        shareCurrentAccount();
    }

    /** A switch per runtime permission: PermissionSwitchListener 0 asks (4123, whose answer redraws this) or offers the system page. */
    public final void showAppPermissions() {
        ScrollView scroll = createScrollView();
        scroll.setTag("permissions");
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("App permissions"), 20, textColor, Typeface.BOLD));
        String[] permissions = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA", "android.permission.READ_CONTACTS", "android.permission.POST_NOTIFICATIONS"};
        String[] labels = {"Microphone", "Camera", "Contacts", "Notifications"};
        int[] icons = {R.drawable.ic_dw_mic, R.drawable.ic_dw_camera, R.drawable.ic_dw_profile, R.drawable.ic_dw_alert};
        for (int i = 0; i < permissions.length; i++) {
            Switch toggle = new Switch(this);
            toggle.setChecked(hasPermission(permissions[i]));
            toggle.setOnCheckedChangeListener(new PermissionSwitchListener(this, permissions[i], toggle, labels[i]));
            column.addView(createSwitchRow(icons[i], labels[i], "", toggle));
        }
        showScreen(scroll);
    }

    public final void showBatterySettingsFallback() {
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
    }

    public final void showDataScreen() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Data and storage"), 20, textColor, Typeface.BOLD));
        boolean[] busy = new boolean[1];
        Switch translations = new Switch(this);
        translations.setChecked(session.isTranslationOverMobileData());
        translations.setOnCheckedChangeListener(new CheckedChangeListener3(this, busy, translations, 1));
        column.addView(createSwitchRow(R.drawable.ic_dw_download, "Translation downloads over mobile data", "", translations));
        Switch voices = new Switch(this);
        voices.setChecked(session.isTranslationOverMobileData());
        voices.setOnCheckedChangeListener(new CheckedChangeListener3(this, busy, voices, 2));
        column.addView(createSwitchRow(R.drawable.ic_dw_speaker, "Voice downloads over mobile data", "", voices));
        column.addView(createTextView(localize("Media saved on this phone") + ": " + formatFileSize(folderSize(new File(getCacheDir(), "dw-media"))), 13, mutedColor, Typeface.NORMAL));
        pushScreen(scroll);
    }

    public static long folderSize(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return 0L;
        long total = 0L;
        for (File file : files) total += file.isDirectory() ? folderSize(file) : file.length();
        return total;
    }

    public final void showConfirmDialog(Runnable action) {
        new AlertDialog.Builder(this).setMessage(localize("Are you sure?")).setNegativeButton(localize("Cancel"), null)
                .setPositiveButton(localize("Continue"), new ConfirmClickListener(action, 7)).show();
    }

    public final void showSelectionDialog(Runnable after) {
        String[] languages = {"English", "Hindi", "Tamil", "Gujarati", "Marathi", "Chinese", "Korean"};
        new AlertDialog.Builder(this).setTitle(localize("App language")).setItems(languages, new LanguageChoice(this, languages, after)).show();
    }

    public static final class LanguageChoice implements DialogInterface.OnClickListener {
        public final MainActivity activity;
        public final String[] languages;
        public final Runnable after;

        public LanguageChoice(MainActivity activity, String[] languages, Runnable after) {
            this.activity = activity;
            this.languages = languages;
            this.after = after;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.saveSetting("interface_language", LanguageUtils.normalizeLanguageCode(OnboardingActivity.languageCode(languages[which])));
            if (after != null) after.run();
        }
    }

    public final void saveSetting(String key, String value) {
        ((SharedPreferences) session.preferences).edit().putString(key, value == null ? "" : value.trim()).apply();
        refreshViews();
    }

    public final void saveLanguagePair(String source, String target) {
        session.saveTranslatorLanguages(source, target);
    }

    public final void applyLocaleSettings(String source, String target) {
        saveLanguagePair(source, target);
        if (translationManager != null) translationManager.scheduleLanguageDownload(target);
    }

    /** One row per palette; ClickListener mode 2 saves the pick and reopens the picker at the same scroll. */
    public final void showThemePicker(Runnable after, int scrollY) {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Theme"), 20, textColor, Typeface.BOLD));
        for (Object item : ThemePalette2.themes) {
            ThemePalette palette = (ThemePalette) item;
            column.addView(createOpenRow(R.drawable.ic_dw_edit, palette.accent, localize(palette.name),
                    palette.id.equals(session.getThemeName()) ? "\u2713" : "", new ClickListener(this, palette, scroll, after, 2)));
        }
        showScreen(scroll, after);
        scroll.post(new ScrollTo(scroll, scrollY));
    }

    public final void prepareThemeChange() {
        if (screenRoot instanceof ScrollView) selectedIndex = ((ScrollView) screenRoot).getScrollY();
    }

    public final void beginThemeChange() {
        applyTheme();
        rebuildLayout();
    }

    /** Classic, Dark, Fluid, Glass Bubble and the element themes; DialogClickListener kind 1 saves the pick and redraws Settings. */
    public final void showStylePicker() {
        String[] labels = new String[AppPrefs.styleLabels.length + AppPrefs.elementThemeLabels.length];
        for (int i = 0; i < labels.length; i++) labels[i] = localize(i < 4 ? AppPrefs.styleLabels[i] : AppPrefs.elementThemeLabels[i - 4]);
        String element = AppPrefs.loadElementTheme(this);
        int current = element.isEmpty() ? java.util.Arrays.asList(AppPrefs.styleKeys).indexOf(AppPrefs.loadStyle(this))
                : 4 + java.util.Arrays.asList(AppPrefs.elementThemeKeys).indexOf(element);
        new AlertDialog.Builder(this).setTitle(localize("Style"))
                .setSingleChoiceItems(labels, current, new DialogClickListener(current, this, new MainActivityDeferredTask(this, 15))).show();
    }

    public final void showMotionLevelDialog(Runnable after) {
        String[] labels = new String[AppPrefs.bubbleMotionLabels.length];
        for (int i = 0; i < labels.length; i++) labels[i] = localize(AppPrefs.bubbleMotionLabels[i]);
        new AlertDialog.Builder(this).setTitle(localize("Motion")).setItems(labels, new ChoiceClickListener(0, this, after)).show();
    }

    /** Posts a notification on the messages channel, so the user can check that alerts reach this phone. */
    public final void postTestNotification() {
        if (!hasPermission("android.permission.POST_NOTIFICATIONS") && android.os.Build.VERSION.SDK_INT >= 33) {
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 4123);
            return;
        }
        android.app.NotificationManager manager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager == null) return;
        manager.createNotificationChannel(new android.app.NotificationChannel("dw_test", localize("Test notifications"), android.app.NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(4123, new android.app.Notification.Builder(this, "dw_test").setSmallIcon(R.drawable.ic_dw_alert)
                .setContentTitle(localize("Test notification")).setContentText(localize("Alerts reach this phone.")).setAutoCancel(true).build());
        Toast.makeText(this, localize("Test notification sent."), Toast.LENGTH_SHORT).show();
    }

    public final void lockApp() {
        clearSensitiveData();
        finishAffinity();
    }

    public final void clearSensitiveData() {
        imageBytes = null;
        imageBytes2 = null;
        credentialStore = null;
        attachmentCache.clear();
        bitmapCache.evictAll();
        previewViews.clear();
    }

    public final void clearPending() {
        pendingTask = null;
        pendingRunnable = null;
        pendingAction = null;
        hasPendingForm = false;
        hasPendingPrompt = false;
    }

    public final void runTask(Runnable task) {
        executor.execute(task);
    }

    public final void pollUpdates() {
        if (activeSession == null || previewMode) return;
        lastSyncTime = System.currentTimeMillis();
        // An open chat is kept current by its own sync loop; reloading would swap its object under it.
        if (currentChat != null) return;
        reloadChats();
    }

    public final void refreshSession() {
        if (activeSession == null || refreshingSession) return;
        refreshingSession = true;
        executor.execute(new MainActivityTask5(this, activeSession, 1));
    }

    public final void reportFocusedConversation() {
        if (currentChat != null && hasWindowFocus()) markMessagesSeen(currentChat);
    }

    public final void loadConversation() {
        Conversation2 conversation = resolveChat();
        if (conversation != null) openConversation(conversation, true);
    }

    public final void openChat(Object conversation) {
        if (conversation instanceof Conversation2) openConversation((Conversation2) conversation);
        else selectTab(0);
    }

    public final void openNotifications() {
        selectTab(INVITATIONS);
    }

    public final void onInboxLoaded() {
        inboxLoading = false;
        // The inbox sync loop (app.constraints.TaskRunnable 11) starts the next sync once this one is done.
        isBusy = false;
        updateBadges();
        // A chat chosen in the people dialogs before it was listed opens once the sync brings it.
        if (!ChatUtils.isBlank(pendingConversationId) && findConversation(pendingConversationId) != null) openConversation();
    }

    public final void refreshInbox() {
        onInboxLoaded();
        if (screenState == INVITATIONS && currentChat == null) showScreen(INVITATIONS);
    }

    /** The announcements for this account (MainActivityTask5 2 loads them, NoticesTask 0 lists them). */
    public final void showNotices() {
        executor.execute(new MainActivityTask5(this, currentConversation, 2));
    }

    /** The announcement composer: the inputs, spinners and boxes DialogShowListener2 mode 0 hands to BroadcastSendClickListener. */
    public final void showAnnouncementComposer() {
        LinearLayout column = createDialogLayout();
        EditText title = createTextInput(localize("Title"));
        column.addView(title, fullWidthParams());
        EditText body = createTextInput(localize("Message"));
        body.setSingleLine(false);
        column.addView(body, fullWidthParams());
        Spinner category = new Spinner(this);
        category.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{localize("Feature"), localize("Security"), localize("Achievement"), localize("Update"), localize("Message"), localize("Critical")}));
        column.addView(category, fullWidthParams());
        Spinner look = new Spinner(this);
        look.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{localize("Scroll"), localize("Academy"), localize("Mini-apps"), localize("Security"), localize("Trophy")}));
        column.addView(look, fullWidthParams());
        Spinner action = new Spinner(this);
        action.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{localize("No action"), localize("Academy"), localize("Mini-apps"), localize("Private chat"), localize("Settings"), localize("Website")}));
        column.addView(action, fullWidthParams());
        EditText link = createTextInput(localize("Website (https)"));
        column.addView(link, fullWidthParams());
        // The link shows only for the Website action (SpinnerSelectionListener2 2).
        link.setVisibility(View.GONE);
        action.setOnItemSelectedListener(new SpinnerSelectionListener2(link, 2));
        EditText target = createTextInput(localize("Only for this email (empty: everyone)"));
        column.addView(target, fullWidthParams());
        CheckBox formatted = new CheckBox(this);
        formatted.setText(localize("Format as a notice (heading and lists)"));
        column.addView(formatted, fullWidthParams());
        // The message as the notice shows it (TaggedTask 13), again on each change of the text or of the box.
        TextView preview = createTextView("", 14, textColor, Typeface.NORMAL);
        column.addView(preview, fullWidthParams());
        TaggedTask showPreview = new TaggedTask(body, formatted, preview, 13);
        body.addTextChangedListener(new RunnableTextWatcher(showPreview, 0));
        formatted.setOnCheckedChangeListener(new CheckChangeListener(showPreview, 1));
        showPreview.run();
        CheckBox skippable = new CheckBox(this);
        skippable.setText(localize("Can be skipped"));
        skippable.setChecked(true);
        column.addView(skippable, fullWidthParams());
        CheckBox once = new CheckBox(this);
        once.setText(localize("Show once"));
        column.addView(once, fullWidthParams());
        ScrollView scroll = createScrollView();
        scroll.addView(column);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(localize("Send announcement")).setView(scroll)
                .setNegativeButton(localize("Cancel"), null).setPositiveButton(localize("Publish"), null).create();
        dialog.setOnShowListener(new DialogShowListener2(dialog, formatted, skippable, once, title, body, link, target, category, look, action, this));
        dialog.show();
    }

    public static final class AnnouncementScreens implements Runnable {
        public final MainActivity activity;
        public final int kind;

        public AnnouncementScreens(MainActivity activity, int kind) {
            this.activity = activity;
            this.kind = kind;
        }

        @Override
        public void run() {
            if (kind == 0) activity.showNotices(); else activity.showAnnouncementComposer();
        }
    }

    public final void markBroadcastRead(LaunchRequest request, String status) {
        // ContactListUpdater 13 records the state with the data service off the UI thread.
        executor.execute(new ContactListUpdater(this, request, status, activeSession, 13));
    }

    /** An announcement: shown (DialogShowListener8 1), its action (ActionClickListener12 8), Close (DismissClickListener 0), cancelled (DialogCancelListener2 1). */
    public final void showAnnouncement(LaunchRequest request) {
        FrameLayout panel = new FrameLayout(this);
        LinearLayout column = createPaddedColumn();
        panel.addView(column);
        column.addView(createTextView(localize(request.title), 18, textColor, Typeface.BOLD));
        column.addView(createTextView(localize(request.subtitle), 15, textColor, Typeface.NORMAL));
        AlertDialog dialog = new AlertDialog.Builder(this).setView(panel).setCancelable(request.dismissible).create();
        if (!request.label.isEmpty()) {
            Button action = createActionButton(localize(request.label));
            action.setOnClickListener(new ActionClickListener12(this, request, dialog, request.kind, request.url, 8));
            column.addView(action, fullWidthParams());
        }
        Button close = createActionButton(localize("Close"));
        close.setOnClickListener(new DismissClickListener(this, request, dialog, 0));
        column.addView(close, fullWidthParams());
        dialog.setOnCancelListener(new DialogCancelListener2(1, this, request));
        dialog.setOnShowListener(new DialogShowListener8(this, request, panel, 1));
        dialog.show();
    }

    public final void showRichNoticeDialog() {
        showNotices();
    }

    public final void showPrompt() {
        hasPendingPrompt = false;
        showHelp();
    }

    public final int colorForCategory(String category) {
        if ("warning".equalsIgnoreCase(category) || "security".equalsIgnoreCase(category)) return warningColor;
        if ("success".equalsIgnoreCase(category)) return checkColor;
        return accentColor;
    }

    public final int colorForTier(int tier) {
        return tier >= 3 ? checkColor : tier == 2 ? accentColor : tier == 1 ? accentColor2 : mutedColor;
    }

    public final int tintForLevel(int level) {
        return level <= 0 ? mutedColor : level >= 3 ? warningColor : accentColor;
    }

    public final int voiceColor(int kind) {
        return kind == 0 ? mutedColor : kind >= 2 ? checkColor : accentColor;
    }

    public final String translationTierLabel(String tier) {
        if ("premium".equalsIgnoreCase(tier)) return localize("Premium translation");
        if ("best".equalsIgnoreCase(tier)) return localize("Best translation");
        if ("offline".equalsIgnoreCase(tier) || "phone".equalsIgnoreCase(tier)) return localize("Phone translation");
        return localize("Translation");
    }

    public final int translationTierColor(String tier) {
        if ("premium".equalsIgnoreCase(tier) || "best".equalsIgnoreCase(tier)) return checkColor;
        if (tier == null || tier.isEmpty()) return mutedColor;
        return accentColor;
    }

    /** A translation's status line (UploadRequest): its text stays, shown in its tier's colour. */
    public final void showTier(TextView view, String tier) {
        view.setTextColor(translationTierColor(tier));
        view.setVisibility(View.VISIBLE);
    }

    public final void styleTranslationBadge(TextView view, String language) {
        view.setTextColor(accentColor);
        view.setBackground(createRoundedBackground(cardColor, dpToPx(10), 0, 0));
        view.setPadding(dpToPx(8), dpToPx(3), dpToPx(8), dpToPx(3));
    }

    public final String translatorLabel(String translator) {
        return translator == null || translator.isEmpty() ? localize("Translating...") : translationTierLabel(translator);
    }

    public final String translationFailureText(String error) {
        return error == null || error.trim().isEmpty() ? localize("Translation is not available right now.") : localize(error.trim());
    }

    public final String translationUnavailableMessage(String detail) {
        return localize("Translation unavailable") + (detail == null || detail.trim().isEmpty() ? "" : "  \u00b7  " + localize(detail.trim()));
    }

    public final String formatLanguages(String language) {
        return localize(session.getTranslationLanguage()) + " \u2194 " + localize(language == null || language.isEmpty() ? "Auto" : language);
    }

    public final void updateDownloadState(TextView view, boolean ready, boolean downloading, boolean baked) {
        if (view == null) return;
        view.setText(localize(ready ? "Ready" : downloading ? "Downloading" : baked ? "Included" : "Not downloaded"));
        view.setTextColor(ready || baked ? checkColor : downloading ? downloadingColor : mutedColor);
    }

    public final void showDownloads() {
        showScreen(buildTranslationScreen());
    }

    /** The premium model download: its state, progress and a pause button, in a dialog. */
    public final void showModelDownloads() {
        LinearLayout layout = createDialogLayout();
        downloadTitle = createTextView(localize("Premium translation"), 17, textColor, Typeface.BOLD);
        layout.addView(downloadTitle);
        downloadSubtitle = createTextView(localize(getDownloadHint()), 13, mutedColor, Typeface.NORMAL);
        layout.addView(downloadSubtitle);
        ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        bar.setIndeterminate(true);
        downloadProgress = bar;
        layout.addView(bar, new LinearLayout.LayoutParams(-1, dpToPx(6)));
        Button pause = createActionButton(localize("Pause"));
        pause.setOnClickListener(new ActivityActionClickListener(this, 12));
        // Pause (ActivityActionClickListener 12) stops the premium model's download, the one ModelSettings runs.
        premiumDownloader = documentImporter;
        actionButton2 = pause;
        layout.addView(pause, fullWidthParams());
        // The language packs on this phone, each with its delete, and the cloud pack list.
        for (LanguagePack pack : chatController.listPacks()) {
            layout.addView(createOpenRow(R.drawable.ic_dw_delete, accentColor, pack.name + "  \u00b7  v" + pack.version, localize("Delete"), new DeleteLanguagePack(this, pack)));
        }
        // The premium model: its download (pause, resume), its test and its removal (ModelActionClickListener).
        View premiumRow = createOpenRow(R.drawable.ic_dw_translate, accentColor, localize("Premium model"), localize(documentImporter.isInt4Installed() ? "Installed" : "Not downloaded"), new ModelActionClickListener(this, false, 2));
        // Its state line is the one the download's progress (CaptionRunnable 5) and refreshTranslationCard set.
        hintView = (TextView) ((LinearLayout) ((LinearLayout) premiumRow).getChildAt(1)).getChildAt(1);
        layout.addView(premiumRow);
        layout.addView(createOpenRow(R.drawable.ic_dw_check, accentColor, localize("Premium model test"), "", new ModelActionClickListener(this, false, 0)));
        layout.addView(createOpenRow(R.drawable.ic_dw_delete, accentColor, localize("Remove premium model?"), "", new ModelActionClickListener(this, true, 1)));
        // A language's row: Ready, else its models are queued (ViewClickHandler 7).
        for (ReleaseInfo language : (List<ReleaseInfo>) LanguageCatalog2.languages) {
            layout.addView(createOpenRow(R.drawable.ic_dw_translate, accentColor, language.url, localize(language.version), new ViewClickHandler(this, language, 7)));
        }
        Button cloudPacks = createActionButton(localize("DW cloud packs"));
        layout.addView(cloudPacks, fullWidthParams());
        Button peers = createActionButton(localize("Peer models and packs"));
        peers.setOnClickListener(new ActivityActionClickListener(this, 7));
        layout.addView(peers, fullWidthParams());
        Button importPack = createActionButton(localize("Import DW language pack"));
        importPack.setOnClickListener(new ActivityActionClickListener(this, 6));
        layout.addView(importPack, fullWidthParams());
        downloadDialog = new AlertDialog.Builder(this).setView(layout).setPositiveButton(localize("Close"), null).show();
        cloudPacks.setOnClickListener(new ViewClickHandler(this, downloadDialog, 11));
    }

    /** Deletes an installed language pack: its folder, its retained file and that file's checksum. */
    public static final class DeleteLanguagePack implements View.OnClickListener {
        public final MainActivity activity;
        public final LanguagePack pack;

        public DeleteLanguagePack(MainActivity activity, LanguagePack pack) {
            this.activity = activity;
            this.pack = pack;
        }

        @Override
        public void onClick(View view) {
            LanguagePackManager manager = activity.chatController;
            LanguagePackManager.deleteInside(pack.directory, manager.installedDir);
            LanguagePackManager.deleteInside(new File(manager.packsDir, pack.dwpack.getName() + ".sha256"), manager.packsDir);
            LanguagePackManager.deleteInside(pack.dwpack, manager.packsDir);
            manager.reloadIndex();
            if (activity.downloadDialog != null) activity.downloadDialog.dismiss();
            Toast.makeText(activity, pack.name + " " + activity.localize("deleted."), Toast.LENGTH_SHORT).show();
        }
    }

    public final void refreshDownloads() {
        refreshTranslationCard();
    }

    public final void refreshDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) downloadDialog.setTitle(downloadBannerTitle == null ? "" : downloadBannerTitle.getText());
    }

    public final void refreshTranslationDownloads() {
        refreshTranslationCard();
    }

    public final void refreshTranslationCard() {
        if (titleView != null && "Translation".equals(currentTitle)) showScreen(buildTranslationScreen());
        // The downloads dialog's premium row and its Pause button (left "Pausing" by ModelActionClickListener 2).
        if (hintView != null) hintView.setText(localize(documentImporter.isInt4Installed() ? "Installed" : "Not downloaded"));
        if (actionButton2 != null) {
            actionButton2.setText(localize("Pause"));
            actionButton2.setEnabled(true);
        }
    }

    public final void refreshLanguagePacks() {
        refreshTranslationCard();
    }

    public final void refreshVoiceDownloads() {
        refreshTranslationCard();
    }

    public final void refreshVoiceList() {
        refreshTranslationCard();
    }

    public final void refreshSwitchState() {
        if (mobileDataSwitch != null) mobileDataSwitch.setChecked(session.isTranslationOverMobileData());
        if (alertSwitch != null) alertSwitch.setChecked(((SharedPreferences) session.preferences).getBoolean("reliable_alerts", false));
    }

    public final void updateManagedLabel() {
        refreshSwitchState();
    }

    public final void confirmMobileDataDownload(Runnable download) {
        new AlertDialog.Builder(this).setTitle(localize("Use mobile data?"))
                .setMessage(localize("This download can be large. Continue over mobile data?"))
                .setNegativeButton(localize("Wait for Wi-Fi"), null)
                .setPositiveButton(localize("Download"), new AllowMobileData(this, download)).show();
    }

    public final void confirmMeteredDownload(Runnable download) {
        confirmMobileDataDownload(download);
    }

    public static final class AllowMobileData implements DialogInterface.OnClickListener {
        public final MainActivity activity;
        public final Runnable download;

        public AllowMobileData(MainActivity activity, Runnable download) {
            this.activity = activity;
            this.download = download;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.session.setTranslationMobileData(true);
            activity.refreshSwitchState();
            download.run();
        }
    }

    /** The chat's "Private approvals" (FormsPinView, WorkspaceClickListener 1): peers with pending counts, then a peer's approvals. */
    public final void showTranslationDialog() {
        PrivateApprovalsDialog approvals = new PrivateApprovalsDialog(this, session.getUserId(),
                new ActivityStateCheck2(this, activeSession, session2, currentChat, screenState, lastSyncTime4, session.resolveSupabaseUrl()));
        approvals.dialog.setView(approvals.root);
        approvals.dialog.show();
        approvals.load(0);
    }

    /** The installed premium model's row (ModelActionClickListener 2) and its finished install (ActionTask 4) open its test. */
    public final void showTranslateDialog() {
        showPremiumDialog();
    }

    public final void showTranslateDialog(Conversation2 conversation) {
        String[] languages = {"English", "Hindi", "Tamil", "Gujarati", "Marathi", "Chinese", "Korean", "Spanish", "French"};
        if (conversation != null) {
            // DialogClickHandler4 11: item 0 is no language of its own (the default), the rest are offset by one.
            String[] items = new String[languages.length + 1];
            items[0] = localize("Automatic");
            System.arraycopy(languages, 0, items, 1, languages.length);
            new AlertDialog.Builder(this).setTitle(localize("Translate this chat to")).setItems(items, new DialogClickHandler4(this, languages, conversation, 11)).show();
            return;
        }
        new AlertDialog.Builder(this).setTitle(localize("Translate all chats to")).setItems(languages, new ChatLanguageChoice(this, languages)).show();
    }

    /** Every chat's default translation language. */
    public static final class ChatLanguageChoice implements DialogInterface.OnClickListener {
        public final MainActivity activity;
        public final String[] languages;

        public ChatLanguageChoice(MainActivity activity, String[] languages) {
            this.activity = activity;
            this.languages = languages;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.session.setTranslationLanguage(languages[which]);
            activity.retranslateChats(languages[which]);
            // The Translation page names the new language.
            activity.openScreen(3);
        }
    }

    public final void showTranslateAllDialog() {
        showTranslateDialog(null);
    }

    /** The chats with no language of their own take {@code language} as a chat's own choice does (DialogClickHandler4 11). */
    public final void retranslateChats(String language) {
        String target = TranslationEngine.canonicalLanguage(language);
        for (Conversation2 chat : groups) {
            if ((chat.translationLanguage != null && !chat.translationLanguage.isEmpty()) || !session.getTranslationLanguage(chat.id).equals(session.getTranslationLanguage())) continue;
            DialogClickHandler4.retarget(chat, target);
        }
        translationManager.scheduleLanguageDownload(target);
        chatStore.updateConversationCache(groups);
    }

    /** My voice: the voice AI row (ViewClickHandler 10), the sample recorder (DialogButtonClick 1), Test and Remove voice; DeferredUiTask2 2 keeps them current. */
    public final void showVoiceDialog() {
        LinearLayout layout = createDialogLayout();
        TextView aiState = createTextView("", 13, mutedColor, Typeface.BOLD);
        TextView aiDetail = createTextView("", 13, mutedColor, Typeface.NORMAL);
        Button aiButton = createActionButton(localize("Download"));
        TextView recorded = createTextView("", 13, mutedColor, Typeface.NORMAL);
        Spinner speaker = new Spinner(this);
        speaker.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{"English", "Chinese"}));
        TextView phrase = createTextView("", 16, textColor, Typeface.NORMAL);
        TextView status = createTextView("", 13, mutedColor, Typeface.NORMAL);
        CheckBox consent = new CheckBox(this);
        consent.setText(localize("I have permission to use this voice"));
        Button record = createActionButton(localize("Record voice"));
        Button test = createActionButton(localize("Test"));
        Button remove = createActionButton(localize("Remove voice"));
        Button close = createActionButton(localize("Close"));
        for (View view : new View[]{aiState, aiDetail, aiButton, recorded, speaker, phrase, status, consent, record, test, remove, close}) layout.addView(view, fullWidthParams());
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(localize("My voice")).setView(layout).create();
        DeferredUiTask2 refresh = new DeferredUiTask2(this, aiState, aiDetail, aiButton, speaker, recorded, status, record, record, test);
        aiButton.setOnClickListener(new ViewClickHandler(this, refresh, 10));
        speaker.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, phrase, speaker, refresh));
        record.setOnClickListener(new DialogButtonClick(this, record, status, consent, speaker, phrase, test, close, refresh));
        // Test plays the sample in the recorded voice, a second tap stops it (RemoveClickListener 17); Remove voice asks first (18).
        test.setOnClickListener(new RemoveClickListener(this, speaker, test, 17));
        remove.setOnClickListener(new RemoveClickListener(this, speaker, refresh, 18));
        close.setOnClickListener(new MainClick(this, MainClick.DISMISS, 0, dialog));
        dialog.setOnDismissListener(new DismissCleanup(this, 3));
        // The voice AI download reports to the open dialog (StateUpdateTask 0 runs refresh); DismissCleanup 3 detaches it.
        api.cloneStore.listener = new CallbackDispatcher(refresh, 12);
        voiceDialog = dialog;
        phrase.setText(VoiceProfileStore.getReferencePhrase("English"));
        refresh.run();
        dialog.show();
    }

    /** The natural voice download (DispatchRunnable 4), after the mobile data question on a metered network (5). */
    public final void downloadNaturalVoice() {
        DispatchRunnable download = new DispatchRunnable(this, null, 4);
        if (api.voiceModels.isMeteredNetwork() && !session.isTranslationOverMobileData()) confirmMeteredDownload(new DispatchRunnable(this, download, 5));
        else download.run();
    }

    public final void showTranslationVoiceDialog() {
        showTranslationVoices();
    }

    public final void showTranslationVoices() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Voices"), 20, textColor, Typeface.BOLD));
        column.addView(createSwitchRow(R.drawable.ic_dw_speaker, "Speak translations", "Read translated messages aloud.",
                createSettingSwitch(session.isSpokenTranslation(), new SettingsToggleListener(this, 6))));
        // One row per voice of the translation language: download, pause or remove.
        BackupTask voices = api == null ? null : api.voiceModels;
        for (ModelPack voice : BackupTask.getVoicesForLanguage(session.getTranslationLanguage())) {
            String state = voices == null ? "" : voices.buildStatus(voice).label;
            column.addView(createOpenRow(R.drawable.ic_dw_download, accentColor, voice.displayName, joinNonBlank("  \u00b7  ", voice.quality, voice.sizeLabel(), localize(state)), new ViewClickHandler(this, voice, 9)));
        }
        column.addView(createOpenRow(R.drawable.ic_dw_download, accentColor, localize("Natural voice"), "", new MainClick(this, MainClick.RUN, 0, (Runnable) this::downloadNaturalVoice)));
        LinearLayout myVoice = (LinearLayout) createOpenRow(R.drawable.ic_dw_mic, accentColor, localize("My voice"), "", new MainClick(this, MainClick.RUN, 0, (Runnable) this::showVoiceDialog));
        if (api != null) {
            // The voice per language: ActivityActionTask 1 fills the voice spinner (and shows My voice for English and
            // Chinese only), SpinnerSelectionListener3 saves the pick, PublishTask 2 shows its state, ClickListener 4
            // downloads, pauses or removes it and 5 plays a sample; a download's progress redraws it (DualRunnableListener).
            String[] languages = TranslationEngine.supportedLanguages;
            Spinner language = new Spinner(this);
            language.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, languages));
            selectSpinnerItem(language, session.getTranslationLanguage());
            Spinner voice = new Spinner(this);
            ImageButton preview = createIconButton("Play sample", R.drawable.ic_dw_speaker, false);
            LinearLayout chooser = createRowLayout();
            chooser.addView(voice, new LinearLayout.LayoutParams(0, -2, 1f));
            chooser.addView(preview, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
            TextView state = createTextView("", 13, mutedColor, Typeface.BOLD);
            TextView size = createTextView("", 13, mutedColor, Typeface.NORMAL);
            Button action = createActionButton(localize("Download"));
            boolean[] loading = {false};
            List[] options = {new ArrayList<VoiceItem>()};
            Runnable[] refresh = {new PublishTask(this, voice, options, state, size, action, preview, languages, language)};
            Runnable[] fill = {new ActivityActionTask(this, loading, language, languages, myVoice, options, voice, refresh, 1)};
            language.setOnItemSelectedListener(new SpinnerSelectionListener(languages, fill));
            voice.setOnItemSelectedListener(new SpinnerSelectionListener3(this, loading, options, languages, language, refresh));
            action.setOnClickListener(new ClickListener(this, voice, options, refresh, 4));
            preview.setOnClickListener(new ClickListener(this, languages, language, preview, 5));
            api.voiceModels.setListener(new DualRunnableListener(refresh, fill));
            api.worldModels.setListener(new DualRunnableListener(refresh, fill));
            // The translation test (RemoveClickListener 7): a sentence translated into the reading language and spoken in its chosen voice.
            Button test = createActionButton(localize("Test"));
            TextView tested = createTextView("", 13, mutedColor, Typeface.NORMAL);
            test.setOnClickListener(new RemoveClickListener(this, test, tested, 7));
            for (View view : new View[]{language, chooser, state, size, action, test, tested}) column.addView(view, fullWidthParams());
            fill[0].run();
        }
        column.addView(myVoice);
        pushScreen(scroll);
    }

    public final void manageNeuralVoice(Runnable action) {
        if (action != null) action.run();
    }

    public final void promptRemoveModel() {
        new AlertDialog.Builder(this).setTitle(localize("Remove premium model?")).setMessage(localize("It can be downloaded again later."))
                .setNegativeButton(localize("Cancel"), null).setPositiveButton(localize("Remove"), new ConfirmClickListener((Runnable) () -> {
                    documentImporter.needsInstall();
                    refreshTranslationCard();
                }, 7)).show();
    }

    /** The installed premium model's test: DialogShowListener7 gives Translate to DialogButtonClick 3, TranslationCallback 2 shows the answer. */
    public final void showPremiumDialog() {
        LinearLayout layout = createDialogLayout();
        String[] languages = TranslationEngine.supportedLanguages;
        Spinner source = new Spinner(this);
        Spinner target = new Spinner(this);
        for (Spinner spinner : new Spinner[]{source, target}) {
            spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, languages));
            layout.addView(spinner, fullWidthParams());
        }
        selectSpinnerItem(target, session.getTranslationLanguage());
        EditText input = createTextInput(localize("Enter text to translate."));
        layout.addView(input, fullWidthParams());
        ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        layout.addView(progress, new LinearLayout.LayoutParams(-1, dpToPx(6)));
        TextView status = createTextView("", 15, textColor, Typeface.NORMAL);
        layout.addView(status, fullWidthParams());
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(localize("Premium model test")).setView(layout)
                .setNegativeButton(localize("Close"), null).setPositiveButton(localize("Translate"), null).create();
        dialog.setOnShowListener(new DialogShowListener7(dialog, input, progress, source, target, status, this, languages, languages));
        dialog.show();
    }

    /** The premium model is not on this phone: why it cannot be, or its download or import. */
    public final void showPremiumTranslationDialog() {
        String reason = documentImporter.getUnsupportedReason();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(localize("Premium translation"))
                .setMessage(localize(reason.isEmpty() ? "Download and verify this translation model first." : reason))
                .setNegativeButton(localize("Close"), null);
        if (reason.isEmpty()) builder.setPositiveButton(localize("Download"), new ConfirmClickListener((Runnable) this::startPremiumDownload, 7))
                .setNeutralButton(localize("Import"), new ConfirmClickListener((Runnable) this::pickPremiumModel, 7));
        builder.show();
    }

    /** Started as ModelActionClickListener 2 resumes one: TranslationProgressUpdater shows its progress, pause or failure. */
    public final void startPremiumDownload() {
        documentImporter.startDownload(new TranslationProgressUpdater(this));
    }

    /** The model file to import (ModelSettings.startImport) comes back to onActivityResult as 4117. */
    public final void pickPremiumModel() {
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), 4117);
    }

    public final void showModelInfo(PeerModelInfo info) {
        new AlertDialog.Builder(this).setTitle(displayNameOrText(info.displayName, info.modelId))
                .setMessage(joinNonBlank("\n", info.peerLabel, info.kind, formatFileSize(info.sizeBytes), info.verified ? localize("Verified") : localize("Not verified")))
                .setNegativeButton(localize("Close"), null)
                .setPositiveButton(localize("Download"), (dialog, which) -> ApplyCallback.startPeerDownload(this, info)).show();
    }

    /**
     * The Nearby direct screen: BluetoothPeerManager finds phones nearby, ScheduledTask 8 lists them (a row picks
     * one, ActionClickListener8 3), ActionClickListener8 2 sends and ScheduledTask 7 and 9 add the messages.
     */
    public final void showNearbyDirect() {
        if (activeRequest != null) activeRequest.close();
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Nearby direct"), 20, textColor, Typeface.BOLD));
        TextView status = createTextView("", 13, mutedColor, Typeface.NORMAL);
        column.addView(status);
        LinearLayout peers = createColumnLayout();
        column.addView(peers, fullWidthParams());
        LinearLayout messages = createColumnLayout();
        column.addView(messages, fullWidthParams());
        EditText input = createTextInput(localize("Message"));
        column.addView(input, fullWidthParams());
        Button send = createActionButton(localize("Send"));
        send.setEnabled(false);
        column.addView(send, fullWidthParams());
        String[] draft = {""};
        String[] key = {""};
        String[] label = {""};
        send.setOnClickListener(new ActionClickListener8(this, key, input, draft, send, status, label, 2));
        activeRequest = new BluetoothPeerManager(this, callController2,
                new MessageSink(this, status, input, send, messages, peers, draft, new boolean[]{true}, key, label));
        pushScreen(scroll);
        try {
            activeRequest.start(activeSession == null ? "" : displayNameOrText(activeSession.displayName, activeSession.email));
        } catch (Exception e) {
            activeRequest.reportError(BluetoothPeerManager.messageOf(e, "Nearby device scanning is unavailable."));
        }
    }

    /**
     * Nearby direct access, as dw_my_feature_grants gives it (DeferredAction 4, then MainActivityTask3 4): when
     * granted, after runs; ask shows the refusal; a check that does not ask redraws Settings with its result.
     */
    public final void ensureNearbyAccess(boolean ask, Runnable after) {
        if (activeSession == null || session2 == null || (adminChecked && !ask)) return;
        adminChecked = true;
        executor.execute(new DeferredAction(this, activeSession, after, ask, 4));
    }

    /** The translation engine keys its corrections by the signed-in account and loads those kept at the server (TaggedTask 25). */
    public final void syncTranslationAccount() {
        if (translationManager == null) return;
        translationManager.applySettings(activeSession);
        translationManager.startSettingsSync();
    }

    public final void refreshPeers() {
        ensureNearbyAccess(false, null);
    }

    public final void closeOverlay() {
        if (activeDialog3 != null) activeDialog3.dismiss();
        activeDialog3 = null;
    }

    public final void startQrScan() {
        scanQr();
    }

    public final void scanQr() {
        if (!hasPermission("android.permission.CAMERA")) {
            requestPermissions(new String[]{"android.permission.CAMERA"}, 4193);
            return;
        }
        startActivityForResult(new Intent(this, CaptureActivity.class), 4193);
    }

    /** A scanned code: a contact invitation or contact opens its chat; a web link opens in the browser. */
    public final void handleScannedCode(String text) {
        String value = text == null ? "" : text.trim();
        if (value.startsWith("eagle://contact/invite?code=")) {
            String code = Uri.parse(value).getQueryParameter("code");
            if (code.trim().isEmpty()) Toast.makeText(this, localize("This invitation is not valid."), Toast.LENGTH_LONG).show();
            else peopleSearch("", code, ListTab.PEOPLE, true, false).show();
        } else if (value.startsWith("eagle://company/join?")) {
            // A company invite link (the workspace's createLink): the workspace opens with its join code and token.
            Uri join = Uri.parse(value);
            startActivity(new Intent(this, CompanyWorkspaceActivity.class).putExtra("com.dw.communication.COMPANY_JOIN_CODE", join.getQueryParameter("code"))
                    .putExtra("com.dw.communication.COMPANY_JOIN_TOKEN", join.getQueryParameter("token")));
        } else if (value.startsWith("https://app.example/join/")) {
            String token = value.substring("https://app.example/join/".length());
            if (token.trim().isEmpty()) Toast.makeText(this, localize("This invitation is not valid."), Toast.LENGTH_LONG).show();
            else peopleSearch("", token, ListTab.INVITES, false, false).show();
        } else if (value.startsWith("eagle://contact/") && value.contains("@")) {
            String peer = value.substring("eagle://contact/".length());
            openDirectChat(peer, peer, "", "", "", "");
        } else if (value.startsWith("https://")) {
            new OpenUrl(this, value).run();
        } else {
            Toast.makeText(this, localize("This code is not a DW contact."), Toast.LENGTH_LONG).show();
        }
    }

    public final void openCamera() {
        if (!hasPermission("android.permission.CAMERA")) {
            requestPermissions(new String[]{"android.permission.CAMERA"}, 4191);
            return;
        }
        try {
            startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), 4192);
        } catch (RuntimeException e) {
            Toast.makeText(this, localize("No camera app is available."), Toast.LENGTH_LONG).show();
        }
    }

    public final void pickImageSource(Runnable fromCamera) {
        String[] labels = {localize("Camera"), localize("Gallery")};
        new AlertDialog.Builder(this).setItems(labels, new ImageSourceChoice(this, fromCamera)).show();
    }

    public static final class ImageSourceChoice implements DialogInterface.OnClickListener {
        public final MainActivity activity;
        public final Runnable fromCamera;

        public ImageSourceChoice(MainActivity activity, Runnable fromCamera) {
            this.activity = activity;
            this.fromCamera = fromCamera;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                if (fromCamera != null) fromCamera.run(); else activity.openCamera();
            } else {
                activity.pickProfilePhoto();
                // Not the profile photo: the picked image goes to the open chat, not the avatar receiver.
                activity.downloader = null;
            }
        }
    }

    public final void pickProfilePhoto() {
        downloader = new MainActivityCallbacks(this, 0);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(Intent.createChooser(intent, localize("Choose photo")), 4121);
    }

    public final void startVoiceInput() {
        if (!hasPermission("android.permission.RECORD_AUDIO")) {
            requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 4140);
            return;
        }
        try {
            File folder = new File(getCacheDir(), "dw-media");
            folder.mkdirs();
            photoFile = new File(folder, "voice-" + System.currentTimeMillis() + ".m4a");
            MediaRecorder recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(photoFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            audioRecorder = recorder;
            lastSyncTime2 = System.currentTimeMillis();
        } catch (IOException | RuntimeException e) {
            audioRecorder = null;
            Toast.makeText(this, localize("The microphone is not available."), Toast.LENGTH_LONG).show();
        }
    }

    /** Stops the recording and returns its length in milliseconds, kept for Send (RemoveClickListener 12); {@code discard} deletes the file. */
    public final long stopRecording(boolean discard) {
        if (audioRecorder == null) return 0L;
        long elapsed = System.currentTimeMillis() - lastSyncTime2;
        try {
            audioRecorder.stop();
        } catch (RuntimeException e) {
            elapsed = 0L;
        }
        audioRecorder.release();
        audioRecorder = null;
        if (discard && photoFile != null) {
            photoFile.delete();
            photoFile = null;
        }
        return lastSyncTime3 = elapsed < 700L ? 0L : elapsed;
    }

    public final void showComposer(boolean expanded) {
        if (inputField == null) return;
        inputField.requestFocus();
        inputField.setMaxLines(expanded ? 10 : 5);
    }

    public final void refreshComposer() {
        refreshComposerState();
    }

    public final void refreshComposerState() {
        if (sendButton != null) sendButton.setEnabled(currentChat != null && !previewMode);
    }

    public final void refreshInputHint(LinearLayout actions, String text) {
        if (inputField != null) inputField.setHint(localize(text == null || text.isEmpty() ? "Message" : text));
    }

    public final void showSendOptions(TextView label, EditText input, HorizontalScrollView scroller) {
        scroller.setVisibility(scroller.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** The composer's photo choice: a strip of Photo (its source), Camera and Voice typing, each handed to onAttachmentOption by DialogClickHandler 0. */
    public final void showAttachmentOptions(EditText field) {
        LinearLayout column = createDialogLayout();
        HorizontalScrollView strip = new HorizontalScrollView(this);
        LinearLayout row = createRowLayout();
        strip.addView(row);
        column.addView(strip);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(localize("Add to message")).setView(column).setNegativeButton(localize("Cancel"), null).create();
        String[] labels = {localize("Photo"), localize("Camera"), localize("Voice typing")};
        for (int i = 0; i < labels.length; i++) {
            TextView option = createTextView(labels[i], 15, accentColor, Typeface.BOLD);
            option.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
            option.setOnClickListener(new DialogClickHandler(this, dialog, i, null, field, strip, 0));
            row.addView(option);
        }
        dialog.show();
    }

    public final void onAttachmentOption(int type, TextView status, EditText field, HorizontalScrollView scroller) {
        scroller.setVisibility(View.GONE);
        if (type == 0) pickImageSource(null);
        else if (type == 1) openCamera();
        else startVoiceInput();
    }

    /** The chat's quick replies: ChatListAdapter 12 lists them with Insert and Edit (DialogActionClickListener2); Add opens the editor. */
    public final void showQuickRepliesDialog(EditText field) {
        String key = computeConversationKey();
        LinearLayout layout = createDialogLayout();
        LinearLayout box = createColumnLayout();
        layout.addView(box, fullWidthParams());
        Button add = createActionButton(localize("Add quick reply"));
        layout.addView(add, fullWidthParams());
        ScrollView scroll = createScrollView();
        scroll.addView(layout);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(localize("Quick replies")).setView(scroll).setPositiveButton(localize("Close"), null).create();
        add.setOnClickListener(new DialogActionClickListener2(this, dialog, key, field, null));
        new ChatListAdapter(this, box, key, field, dialog).run();
        dialog.show();
    }

    public final void showQuickReplyDialog(String text, EditText field, Runnable after) {
        String key = computeConversationKey();
        if (key.isEmpty() || text == null || text.trim().isEmpty()) return;
        LocalChatStore store = getLocalChatStore();
        synchronized (store) {
            JSONArray replies = store.getAccountArray(key, "replies");
            try {
                replies.put(new JSONObject().put("id", UUID.randomUUID().toString()).put("text", text.trim()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            store.saveAccountArray(key, "replies", replies);
        }
        Toast.makeText(this, localize("Quick reply saved."), Toast.LENGTH_SHORT).show();
        if (after != null) after.run();
    }

    public final void showPrivateFollowUps() {
        String key = computeConversationKey();
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        LinearLayout tabs = createRowLayout();
        Button open = createActionButton(localize("Open"));
        Button resolved = createActionButton(localize("Resolved"));
        tabs.addView(open, new LinearLayout.LayoutParams(0, -2, 1f));
        tabs.addView(resolved, new LinearLayout.LayoutParams(0, -2, 1f));
        column.addView(tabs, fullWidthParams());
        LinearLayout list = createColumnLayout();
        column.addView(list, fullWidthParams());
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(localize("Private follow-ups")).setView(scroll).setPositiveButton(localize("Close"), null).create();
        boolean[] showResolved = new boolean[1];
        Runnable[] reload = new Runnable[1];
        reload[0] = new ActivityActionTask(this, list, key, dialog, open, showResolved, resolved, reload);
        open.setOnClickListener(new ToggleChoiceListener(showResolved, reload, 0));
        resolved.setOnClickListener(new ToggleChoiceListener(showResolved, reload, 1));
        reload[0].run();
        dialog.show();
    }

    /** The symbols' groups: arrows, currency and math. */
    public static final String[][] SYMBOL_GROUPS = {
            {"\u2190", "\u2191", "\u2192", "\u2193", "\u2194", "\u2195", "\u21d2", "\u21d4"},
            {"\u20b9", "$", "\u20ac", "\u00a3", "\u00a5", "\u20a9", "\u00a2", "\u20bd"},
            {"\u00b1", "\u00d7", "\u00f7", "\u2260", "\u2264", "\u2265", "\u221e", "\u221a", "\u00b0", "%"}};

    /** The composer's symbols: a tab per group, the chosen one's grid shown by DialogClickHandler's default case; SymbolInsert puts a symbol in. */
    public final void showSymbols(EditText field) {
        String[] names = {localize("Arrows"), localize("Currency"), localize("Math")};
        LinearLayout column = createDialogLayout();
        LinearLayout tabs = createRowLayout();
        HorizontalScrollView tabBar = new HorizontalScrollView(this);
        tabBar.addView(tabs);
        column.addView(tabBar);
        LinearLayout grid = createColumnLayout();
        column.addView(grid, fullWidthParams());
        ArrayList<Button> buttons = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Button tab = createActionButton(names[i]);
            tab.setOnClickListener(new DialogClickHandler(this, buttons, i, grid, field, SYMBOL_GROUPS, 1));
            buttons.add(tab);
            tabs.addView(tab);
        }
        buttons.get(0).performClick();
        new AlertDialog.Builder(this).setTitle(localize("Symbols")).setView(column).setPositiveButton(localize("Done"), null).show();
    }

    public final void populateSymbolGrid(LinearLayout grid, EditText field, String[] symbols) {
        grid.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < symbols.length; i++) {
            if (i % 8 == 0) {
                row = createRowLayout();
                grid.addView(row, fullWidthLayoutParams());
            }
            TextView cell = createTextView(symbols[i], 22, textColor, Typeface.NORMAL);
            cell.setGravity(Gravity.CENTER);
            cell.setOnClickListener(new SymbolInsert(field, symbols[i]));
            row.addView(cell, new LinearLayout.LayoutParams(0, dpToPx(44), 1f));
        }
    }

    public static final class SymbolInsert implements View.OnClickListener {
        public final EditText field;
        public final String symbol;

        public SymbolInsert(EditText field, String symbol) {
            this.field = field;
            this.symbol = symbol;
        }

        @Override
        public void onClick(View view) {
            field.getText().insert(Math.max(0, field.getSelectionStart()), symbol);
        }
    }

    public final void appendSection(LinearLayout layout, String section) {
        layout.addView(createTextView(localize(section), 13, accentColor, Typeface.BOLD), fullWidthParams());
    }

    public final String translationModeLabel(String mode) {
        return "automatic".equals(mode) ? localize("Automatic") : "basic".equals(mode) ? localize("Basic translation") : translationTierLabel(mode);
    }

    /** One radio button per mode; DialogClickHandler4 3 applies the checked one once its model is there. */
    public final void showTranslationModeDialog() {
        RadioGroup group = new RadioGroup(this);
        group.setPadding(dpToPx(18), dpToPx(8), dpToPx(18), 0);
        LinkedHashMap<Integer, String> choices = new LinkedHashMap<>();
        for (String mode : new String[]{"automatic", "basic", "best", "premium"}) {
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            button.setText(translationModeLabel(mode));
            group.addView(button);
            choices.put(button.getId(), mode);
            if (mode.equals(session.getTranslationEngineMode())) group.check(button.getId());
        }
        new AlertDialog.Builder(this).setTitle(localize("Translation mode")).setView(group).setNegativeButton(localize("Cancel"), null)
                .setPositiveButton(localize("Apply"), new DialogClickHandler4(this, choices, group, 3)).show();
    }

    /** The live translator: Speech keeps its views current, DeferredUiTask 1 starts the microphone, typed text goes through ActionClickListener7 6. */
    public final void showLiveTranslator() {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Translator"), 20, textColor, Typeface.BOLD));
        SharedPreferences prefs = (SharedPreferences) session.preferences;
        String[] languages = TranslationEngine.supportedLanguages;
        LinearLayout pair = createRowLayout();
        Spinner source = new Spinner(this);
        Spinner target = new Spinner(this);
        // The source may be Auto (the speech's language is detected); the swap (RemoveClickListener 11) sits between.
        ArrayList<String> sources = new ArrayList<>(java.util.Arrays.asList(languages));
        sources.add(0, "Auto");
        ImageButton swap = createIconButton("Swap languages", R.drawable.ic_dw_refresh, false);
        for (Spinner spinner : new Spinner[]{source, target}) {
            spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, spinner == source ? sources : java.util.Arrays.asList(languages)));
            pair.addView(spinner, new LinearLayout.LayoutParams(0, -2, 1f));
        }
        pair.addView(swap, 1, new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)));
        selectSpinnerItem(source, prefs.getString("translator_source_v1", "English"));
        selectSpinnerItem(target, prefs.getString("translator_target_v1", session.getTranslationLanguage()));
        column.addView(pair, fullWidthParams());
        TextView status = createTextView(localize("Paused"), 13, mutedColor, Typeface.NORMAL);
        column.addView(status);
        LinearLayout panels = createRowLayout();
        LinearLayout left = createColumnLayout();
        LinearLayout right = createColumnLayout();
        TextView original = createTextView(localize("Speech will appear here"), 16, textColor, Typeface.NORMAL);
        TextView translated = createTextView(localize("Translation will appear here"), 16, accentColor, Typeface.NORMAL);
        left.addView(original);
        right.addView(translated);
        panels.addView(left, new LinearLayout.LayoutParams(0, -2, 1f));
        panels.addView(right, new LinearLayout.LayoutParams(0, -2, 1f));
        panels.addOnLayoutChangeListener(new LayoutChangeListener(this, left, right));
        column.addView(panels, fullWidthParams());
        LoadingSpinnerView level = new LoadingSpinnerView(this);
        column.addView(level, new LinearLayout.LayoutParams(-1, dpToPx(48)));
        LinearLayout buttons = createRowLayout();
        ImageButton mic = createIconButton("Start listening", R.drawable.ic_dw_mic, true);
        ImageButton speak = createIconButton("Speak translation", R.drawable.ic_dw_speaker, false);
        ImageButton voice = createIconButton("Spoken translation off", R.drawable.ic_dw_speaker, false);
        ImageButton clear = createIconButton("Clear translator history?", R.drawable.ic_dw_delete, false);
        // The nearby-speaker switch (ClickListener 3) is kept as dw_translator_nearby_speaker_v1; on, listening takes long pauses.
        boolean[] nearby = {prefs.getBoolean("dw_translator_nearby_speaker_v1", false)};
        ImageButton nearbySpeaker = createIconButton(nearby[0] ? "Listening to a nearby screen or speaker" : "Listening to a person", nearby[0] ? R.drawable.ic_dw_speaker : R.drawable.ic_dw_profile, false);
        for (ImageButton button : new ImageButton[]{mic, speak, voice, nearbySpeaker, clear}) buttons.addView(button, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)));
        setEnabledDimmed(speak, false);
        column.addView(buttons);
        EditText typed = createTextInput(localize("Type instead"));
        column.addView(typed, fullWidthParams());
        Button translate = createActionButton(localize("Translate"));
        column.addView(translate);
        LinearLayout history = createColumnLayout();
        column.addView(history, fullWidthParams());
        showLiveEmpty(history);
        // The saved history (newest first) is listed oldest first, as Speech adds to it.
        JSONArray saved = mediaPlayerHolder == null ? new JSONArray() : mediaPlayerHolder.entries();
        for (int i = saved.length() - 1; i >= 0; i--) appendChatMessage(history, scroll, saved.optJSONObject(i).optString("original"), saved.optJSONObject(i).optString("translated"));
        boolean[] listening = {false};
        boolean[] spokenOn = {session.isSpokenTranslation()};
        String[] lastOriginal = {""};
        String[] lastText = {""};
        Speech speech = new Speech(this, status, listening, mic, level, lastOriginal, original, translated, lastText, speak, source, target, history, scroll, voice);
        DeferredUiTask start = new DeferredUiTask(this, translated, listening, status, mic, level, target, source, spokenOn, nearby, speech);
        ChatListAdapter restart = new ChatListAdapter(this, listening, level, mic, start, 8);
        ContactListUpdater voiceState = new ContactListUpdater(this, target, voice, spokenOn, 20);
        source.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, source, target, restart));
        target.setOnItemSelectedListener(new LanguagePairSelectionListener(this, lastText, speak, source, target, voiceState, restart));
        mic.setOnClickListener(new ActionClickListener6(this, listening, status, mic, level, start, 3));
        voice.setOnClickListener(new RemoveClickListener(this, spokenOn, voiceState, 10));
        nearbySpeaker.setOnClickListener(new ClickListener(this, nearby, nearbySpeaker, restart, 3));
        swap.setOnClickListener(new RemoveClickListener(this, source, target, restart));
        clear.setOnClickListener(new ActionClickListener6(this, original, translated, lastText, speak, history));
        // The last spoken sentence's translation (Speech keeps it for replay) in the target's chosen voice; the button shows it speaking (SecureStore, as ClickListener 5).
        speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                api.speak(lastText[0], String.valueOf(target.getSelectedItem()), "translator", true, new SecureStore(MainActivity.this, speak));
            }
        });
        translate.setOnClickListener(new ActionClickListener7(this, typed, translate, translated, (Object) source, target, lastText, translate, 6));
        voiceState.run();
        pushScreen(scroll);
    }

    public final void appendChatMessage(LinearLayout list, ScrollView scroll, String text, String translated) {
        if (list.getChildCount() == 1 && "live-empty".equals(list.getChildAt(0).getTag())) list.removeAllViews();
        LinearLayout bubble = createColumnLayout();
        bubble.setPadding(dpToPx(10), dpToPx(6), dpToPx(10), dpToPx(6));
        bubble.setBackground(createRoundedBackground(surfaceColor, dpToPx(12), 0, 0));
        bubble.addView(createTextView(text, 15, textColor, Typeface.NORMAL));
        if (translated != null && !translated.isEmpty()) bubble.addView(createTextView(translated, 14, mutedColor, Typeface.ITALIC));
        list.addView(bubble, fullWidthParams());
        scrollToBottom(scroll);
    }

    public final void showLiveEmpty(LinearLayout controls) {
        controls.removeAllViews();
        TextView hint = createHintView("Speak or type to start translating.");
        hint.setTag("live-empty");
        controls.addView(hint);
    }

    /** Gives the two panels the height of the taller one; changes nothing once they match, so layout settles. */
    public final void alignPanels(LinearLayout left, LinearLayout right) {
        int height = Math.max(left.getHeight(), right.getHeight());
        if (left.getMinimumHeight() < height) left.setMinimumHeight(height);
        if (right.getMinimumHeight() < height) right.setMinimumHeight(height);
    }

    public final void layoutPanels(LinearLayout first, LinearLayout second) {
        alignPanels(first, second);
    }

    public final void renderScreen(int screen) {
        showScreen(screen);
    }

    public static void populateSection(MainActivity activity) {
        activity.refreshScreen();
    }

    public final void resetState() {
        clearPending();
        busy = false;
        busy2 = false;
        isBusy = false;
        isLoading = false;
    }

    public final void flushPendingEvents() {
        updateBadges();
    }

    public final void flushPendingRefreshes() {
        refreshVisibleRows();
    }

    public final void finishPendingLookup() {
        isRefreshing = false;
    }

    public final void completePendingCallbacks(String id) {
        Object entry = draftsById2.get(id);
        if (entry != null && currentChat != null && inputField != null) refreshComposerState();
    }

    public final void refreshGroupState() {
        chatStore.updateConversationCache(groups);
        if (currentChat != null) refreshChat(); else refreshChatList(screenState);
    }

    public final void refreshDrafts() {
        if (screenState == 7 && currentChat == null) showScreen(7);
    }

    /** The account's reminders, one load at a time: BackgroundTaskRunner 6 loads them, 16 keeps them in outbox. */
    public final void loadReminders() {
        if (activeSession == null || !activeSession.signedIn || session2 == null || notificationsMuted) return;
        notificationsMuted = true;
        new Thread(new BackgroundTaskRunner(this, session2, activeSession, buildSessionKey(), 6), "dw-reminders").start();
    }

    public final void refreshReminderButtons() {
        if (currentChat != null && sendButton != null) sendButton.setContentDescription(localize(outbox != null && outbox.length() > 0 ? "Send  \u00b7  reminders set" : "Send"));
    }

    public final void handleLocationUpdate(Location location) {
        if (location == null) return;
        getSharedPreferences("dw_config", MODE_PRIVATE).edit().putString("last_location", location.getLatitude() + "," + location.getLongitude()).apply();
    }

    /**
     * What a form key holds on to: the signed-in session, the backend client, the open chat and
     * its key. A later snapshot equal to this one means the form is still where it was opened;
     * {@code chatFree} forms do not need a chat.
     */
    public static SyncSnapshot createComposerState(MainActivity activity, boolean chatFree) {
        boolean alive = !activity.isFinishing() && !activity.isDestroyed() && activity.activeSession != null;
        return new SyncSnapshot(activity.activeSession, activity.session2, activity.currentChat, activity.computeConversationKey(),
                activity.session.resolveSupabaseUrl(), activity.getPreferredName(), activity.lastSyncTime4, alive, chatFree);
    }

    /** A form key is complete while its form session still matches the screen it was opened from. */
    public static boolean isComplete(ChatKey key) {
        return key != null && key.formSession.isSessionValid();
    }

    public static boolean canActivate(ChatKey key) {
        return isComplete(key);
    }

    public static boolean isCurrent(ChatKey key) {
        return isComplete(key);
    }

    public static boolean isCurrentKey(ChatKey key) {
        return isComplete(key);
    }

    public static boolean isCurrentToken(ChatKey key) {
        return isComplete(key);
    }

    public static boolean hasUserContent(ChatKey key) {
        return isComplete(key);
    }

    public static boolean acceptsText(ChatKey key, String formId) {
        return key != null && key.formSession.checkFormId(formId);
    }

    public static boolean isCurrentForm(ChatKey key, String formId) {
        return acceptsText(key, formId);
    }

    /** Shows {@code dialog} for as long as {@code key} stays complete; it closes when the screen changes. */
    public final void registerDialog(AlertDialog dialog, ChatKey key, Runnable onClose) {
        trackDialog(dialog, key, onClose);
    }

    public final void trackDialog(Dialog dialog, ChatKey key, Runnable onClose) {
        activeDialog2 = dialog;
        if (!isComplete(key)) {
            dialog.dismiss();
            if (onClose != null) onClose.run();
            return;
        }
        dialog.setOnDismissListener(new DialogClosed(this, dialog, onClose));
    }

    public static final class DialogClosed implements DialogInterface.OnDismissListener {
        public final MainActivity activity;
        public final Dialog dialog;
        public final Runnable onClose;

        public DialogClosed(MainActivity activity, Dialog dialog, Runnable onClose) {
            this.activity = activity;
            this.dialog = dialog;
            this.onClose = onClose;
        }

        @Override
        public void onDismiss(DialogInterface closed) {
            if (activity.activeDialog2 == dialog) activity.activeDialog2 = null;
            if (onClose != null) onClose.run();
        }
    }

    public final void showDialogForResult(AlertDialog dialog, ChatKey key, DialogResult result) {
        trackDialog(dialog, key, null);
    }

    public final void showForm(JSONObject form, JSONObject loaded, ChatKey key) {
        if (!isComplete(key)) return;
        showFormDialog(loaded == null ? new JSONObject() : loaded, form, key);
    }

    public final void reloadForm(String formId, boolean manage, ChatKey key) {
        if (isComplete(key)) openWorkflowDialog("form", formId, manage);
    }

    public final void loadResults(String query, JSONObject params, int offset, ChatKey key) {
        // The form's results, as its dialog's Results button loads them (BackgroundTask2 3).
        if (isComplete(key)) executor.execute(new BackgroundTask2(this, key, query, session2, offset, currentSession, params));
    }

    public final void loadPage(String query, JSONObject params, int offset, ChatKey key) {
        loadResults(query, params, offset, key);
    }

    /**
     * Translates the collected form strings one after another into {@code language}; each result is
     * written back by TitleEditCallback, which calls this again for the next one. After the last, the
     * translated form is shown.
     */
    public final void runAutoFormSteps(ArrayList items, int index, String language, JSONObject form, JSONObject state, AlertDialog dialog, ChatKey key) {
        if (!isComplete(key)) {
            if (dialog != null) dialog.dismiss();
            return;
        }
        if (index >= items.size() || translationManager == null) {
            if (dialog != null) dialog.dismiss();
            showFormDialog(form, state, key);
            return;
        }
        NamedJson field = (NamedJson) items.get(index);
        String text = field.json.optString(field.name, "");
        translationManager.translateText(text, "Auto", language, "", false,
                new TitleEditCallback(this, key, text, language, field, items, index, form, state, dialog));
    }

    public final void translateFormStrings(ArrayList items, int index, String language, JSONObject form, JSONObject state, AlertDialog dialog, ChatKey key) {
        runAutoFormSteps(items, index, language, form, state, dialog, key);
    }

    public static boolean isTokenActive(ChatKey key) {
        return isComplete(key);
    }

    public final void bindDialogToToken(AlertDialog dialog, ChatKey key, Runnable onClose) {
        trackDialog(dialog, key, onClose);
    }

    public final void submitPoll(FormState poll, AlertDialog dialog) {
        publishForm(poll, dialog);
    }

    public final void submitForm(String formId, ArrayList answers, AlertDialog dialog, String note, ChatKey key) {
        if (!acceptsText(key, formId)) {
            showFormNotice(dialog, "Return to the original chat to send this draft.");
            return;
        }
        JSONArray collected;
        String requestId;
        try {
            collected = collectFormAnswers(answers);
            // The key's tracker keeps the id of an unchanged answer set, so a retried submit is not counted twice.
            requestId = ((RequestIdTracker) key.formSession.session).withRequestId("submit", new JSONObject().put("formId", formId).put("answers", collected)).optString("requestId");
        } catch (Exception e) {
            showFormNotice(dialog, e.getMessage() == null ? "Check the answers." : e.getMessage());
            return;
        }
        // DeferredUiTask sends the answers off the UI thread; DeferredUiTask2 closes the dialog on success.
        executor.execute(new DeferredUiTask(this, key, formId, null, session2, collected, requestId, currentSession, dialog, answers, note));
    }

    /** The answers of the form fields as {questionId, value}; throws with the reason shown to the user when one is not valid. */
    public final JSONArray collectFormAnswers(ArrayList<ViewBindingHolder> fields) throws JSONException {
        JSONArray answers = new JSONArray();
        for (ViewBindingHolder field : fields) {
            if (field == null || !field.enabled || field.json == null) continue;
            Object value;
            if (field.selection != null) {
                value = field.selection.collectAnswer(activeSession == null ? null : activeSession.displayName);
            } else {
                value = fieldValue(field);
            }
            if (value == null || "".equals(value)) {
                AppPrefs.requireInput("Answer required: " + field.json.optString("prompt", "Question"), !field.json.optBoolean("required"));
                continue;
            }
            answers.put(new JSONObject().put("questionId", field.json.optString("id")).put("value", value));
        }
        return answers;
    }

    public final String displayName(String label, String value) {
        return localize(displayNameOrText(label, value));
    }

    public final FrameLayout avatarView(int sizeDp, String name, String detail, String avatarUrl) {
        return createAvatarView(sizeDp, name, detail, avatarUrl);
    }

    public final View createStatusRow(StatusItem status, LinearLayout container) {
        LinearLayout row = createColumnLayout();
        row.setPadding(dpToPx(6), dpToPx(8), dpToPx(6), dpToPx(8));
        row.addView(createTextView(displayNameOrText(status.author, status.authorEmail), 14, textColor, Typeface.BOLD));
        row.addView(createTextView(status.body, 14, textColor, Typeface.NORMAL));
        if (status.translation != null && !status.translation.isEmpty() && !status.translation.trim().equals(status.body == null ? "" : status.body.trim())) row.addView(createTextView(status.translation, 13, mutedColor, Typeface.ITALIC));
        row.addView(createTextView(AccountStore.timeLabel(status.createdAt), 11, mutedColor, Typeface.NORMAL));
        row.setOnClickListener(new RowActionClickListener(this, status, 0));
        Button translate = createActionButton(localize("Translate"));
        translate.setOnClickListener(new RowActionClickListener(this, status, 1));
        row.addView(translate, new LinearLayout.LayoutParams(-2, -2));
        if (activeSession != null && activeSession.email.equalsIgnoreCase(status.authorEmail)) {
            Button delete = createActionButton(localize("Delete"));
            delete.setOnClickListener(new RemoveClickListener(this, status, container, 20));
            row.addView(delete, new LinearLayout.LayoutParams(-2, -2));
        }
        return row;
    }

    public final void showStatusReply(String email, String text, String name) {
        openDirectChat(email, name, "", "", "", "");
        if (text != null && !text.isEmpty()) insertText(text);
    }

    /** Asks to join a company group, or opens its chat for a member (BackgroundTaskRunner 2); {@code after} runs with the answer. */
    public final void joinGroup(ApprovalRecord group, Runnable after) {
        new Thread(new BackgroundTaskRunner(this, group, activeSession, after, 2), "dw-company-join").start();
    }

    public final void enqueueMessage(Conversation2 conversation, ChatMessage message, boolean notify) {
        if (!conversation.messages.contains(message)) appendMessage(conversation, message);
        String sendId = message.clientMessageId == null || message.clientMessageId.isEmpty() ? getStableId(message) : message.clientMessageId;
        synchronized (starredIds) {
            starredIds.add(sendId);
        }
        executor.execute(new MainActivityUiTask(this, conversation, message, activeSession, sendId, notify));
    }

    public final void onUploadFailed(PendingAttachment attachment, String error) {
        attachment.sending = false;
        if (attachment.message != null) {
            attachment.message.deliveryState = "failed";
            attachment.message.sendError = error;
            if (attachment.chat != null) applyChange(attachment.chat, attachment.message);
        }
        Toast.makeText(this, localize(error), Toast.LENGTH_LONG).show();
    }

    public final void showAttachmentSender(PendingAttachment attachment) {
        String title = displayNameOrText(attachment.displayName, attachment.fileName);
        LinearLayout column = createDialogLayout();
        EditText caption = createTextInput(localize("Caption"));
        caption.setText(attachment.caption);
        column.addView(caption, fullWidthParams());
        Button send = createActionButton(localize("Send"));
        column.addView(send, fullWidthParams());
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setView(column).setNegativeButton(localize("Cancel"), null).create();
        send.setOnClickListener(new ActionClickListener12(this, attachment, dialog, caption, send, 7));
        activeDialog = dialog;
        // Closed, it stops being the dialog an upload closes (DialogDismissListener4 0).
        dialog.setOnDismissListener(new DialogDismissListener4(this, dialog, 0));
        dialog.show();
    }

    /** The file read from the picker (AttachmentPreparer 19, off the UI thread) gets its name and goes to the sender dialog. */
    public final void decodeImageAttachment(PendingAttachment attachment) {
        if (attachment.bytes == null || attachment.chat == null) {
            runOnUiThread(new AttachmentUploadTask(this, attachment, 6));
            return;
        }
        attachment.fileName = displayNameOrText(attachment.displayName, "attachment-" + System.currentTimeMillis()).replaceAll("[^A-Za-z0-9._-]+", "-");
        if (attachment.mimeType == null || attachment.mimeType.isEmpty()) attachment.mimeType = "application/octet-stream";
        runOnUiThread(new AttachmentUploadTask(this, attachment, 5));
    }

    /** Adds (reply null) or edits a quick reply of the chat {@code key}; Save is attached once shown (ReplyShowListener 2, ActionClickListener6 9). */
    public final void openQuickReply(String key, EditText field, TextPair reply) {
        EditText input = createTextInput(localize("Quick reply"));
        input.setSingleLine(false);
        if (reply != null) input.setText(reply.second);
        AlertDialog.Builder editor = new AlertDialog.Builder(this).setTitle(localize(reply == null ? "New quick reply" : "Edit quick reply")).setView(input)
                .setNegativeButton(localize("Cancel"), null).setPositiveButton(localize("Save"), null);
        // A saved reply can be deleted once confirmed (DialogClickHandler2 5, which lists the rest again).
        if (reply != null) editor.setNeutralButton(localize("Delete"), new QuickReplyDelete(this, key, reply, field));
        AlertDialog dialog = editor.create();
        dialog.setOnShowListener(new ReplyShowListener(dialog, input, field, reply, this, key));
        dialog.show();
    }

    public static final class QuickReplyDelete implements DialogInterface.OnClickListener {
        public final MainActivity activity;
        public final String key;
        public final TextPair reply;
        public final EditText field;

        public QuickReplyDelete(MainActivity activity, String key, TextPair reply, EditText field) {
            this.activity = activity;
            this.key = key;
            this.reply = reply;
            this.field = field;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            new AlertDialog.Builder(activity).setTitle(activity.localize("Delete quick reply?")).setMessage(reply.second).setNegativeButton(activity.localize("Cancel"), null)
                    .setPositiveButton(activity.localize("Delete"), new DialogClickHandler2(activity, key, reply, field)).show();
        }
    }

    /** Sign-up (enable true) and sign-in answers: a session opens the main layout, anything else lets the user retry. */
    public final void applyFormState(ContactActionResult result, EditText field, TextView status, Button first, Button second, Button third, Button fourth, boolean enable) {
        if (result != null && result.success && result.value instanceof Session) {
            activeSession = (Session) result.value;
            actionStore.clearAll();
            chatStore.saveSession(activeSession);
            if (result.message != null) Toast.makeText(this, localize(String.valueOf(result.message)), Toast.LENGTH_LONG).show();
            buildMainLayout();
            ensureNearbyAccess(false, null);
            syncTranslationAccount();
            // After a sign-in (not automatic): what's new once, else who can find you, with the profile's visibility.
            AppPrefs.showWhatsNewOrVisibilityPrompt(this, false, activeSession.discoverable ? "everyone" : "hidden", session2.isBackendConfigured(), true, false);
            // A link opened while signed out is offered now.
            acceptPendingInvite();
            return;
        }
        setEnabledDimmed(first, true);
        setEnabledDimmed(second, true);
        setEnabledDimmed(third, true);
        setEnabledDimmed(fourth, true);
        if (result != null && result.message != null) status.setText(localize(String.valueOf(result.message)));
    }

    public final void confirmMobileDataDownloads(Runnable download) {
        confirmMobileDataDownload(download);
    }

    public static String buildFormHtml(JSONObject payload, JSONObject result) {
        StringBuilder html = new StringBuilder("<!doctype html><html><head><meta charset=\"utf-8\"><title>");
        String title = payload.optJSONObject("form") != null ? payload.optJSONObject("form").optString("title") : payload.optString("title");
        html.append(escapeHtml(title)).append("</title></head><body><h1>").append(escapeHtml(title)).append("</h1>");
        JSONArray answers = result == null ? null : result.optJSONArray("answers");
        if (answers != null) {
            html.append("<ol>");
            for (int i = 0; i < answers.length(); i++) {
                JSONObject answer = answers.optJSONObject(i);
                if (answer == null) continue;
                html.append("<li><b>").append(escapeHtml(questionPrompt(payload, answer.optString("questionId")))).append("</b><br>").append(escapeHtml(answerText(answer.opt("value")))).append("</li>");
            }
            html.append("</ol>");
        }
        return html.append("</body></html>").toString();
    }

    /** The prompt of the form's question with this id (an answer carries only the id). */
    public static String questionPrompt(JSONObject payload, String questionId) {
        JSONObject form = payload.optJSONObject("form") != null ? payload.optJSONObject("form") : payload;
        JSONArray questions = form.optJSONArray("questions");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject question = questions.optJSONObject(i);
            if (question != null && questionId.equals(question.optString("id"))) return question.optString("prompt", question.optString("text"));
        }
        return questionId;
    }

    public static String escapeHtml(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public final byte[] buildFormPdf(JSONObject payload, JSONObject result) {
        android.graphics.pdf.PdfDocument document = new android.graphics.pdf.PdfDocument();
        android.graphics.pdf.PdfDocument.Page page = document.startPage(new android.graphics.pdf.PdfDocument.PageInfo.Builder(595, 842, 1).create());
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setTextSize(12f);
        int y = 40;
        for (String line : android.text.Html.fromHtml(buildFormHtml(payload, result), 0).toString().split("\n")) {
            page.getCanvas().drawText(line, 40, y, paint);
            y += 18;
            if (y > 800) break;
        }
        document.finishPage(page);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            document.writeTo(out);
        } catch (IOException e) {
            return null;
        } finally {
            document.close();
        }
        return out.toByteArray();
    }

    public final void addQuestion(LinearLayout container, JSONObject question, int index, Object answer, boolean editable, ArrayList<Object> views, boolean required, Object parent) {
        TextView prompt = createTextView((index + 1) + ". " + question.optString("prompt", localize("Question")), 15, textColor, Typeface.BOLD);
        container.addView(prompt, Math.min(Math.max(0, index), container.getChildCount()));
        views.add(prompt);
    }

    /** The card of the form (buildFormCard) in the container: its title and status as the form lookups hold them. */
    public final void replaceFormPreview(android.view.ViewGroup container, String formId) {
        View preview = container.findViewWithTag("form:" + formId);
        if (!(preview instanceof TextView)) return;
        ChatResult form = eventBus.get(currentSession, computeConversationKey(), formId);
        ((TextView) preview).setText(form == null ? localize(eventBus.staleKeys.contains(formId) ? "The form could not be loaded." : "Loading form...")
                : form.form.optString("title") + " \u00b7 " + localize("closed".equals(form.form.optString("status")) ? "Closed" : "Open"));
        // Its tap: the form's actions, titled with its title (ClickListener 16): open it, forward its message.
        if (form != null && preview.getParent() instanceof View && ((View) preview.getParent()).getTag() instanceof ChatMessage) {
            ChatMessage message = (ChatMessage) ((View) preview.getParent()).getTag();
            ChatKey key = new ChatKey(this, formId, new ConversationStillCurrent(this, remoteSession, session2, computeConversationKey(), session.resolveSupabaseUrl(), currentChat, 0), currentChat == null);
            ArrayList<ActionItem> actions = new ArrayList<>();
            actions.add(new ActionItem(R.drawable.ic_dw_form, () -> openAttachment(message), localize("Open form")));
            actions.add(new ActionItem(R.drawable.ic_dw_forward, () -> forwardForm(message, key), localize("Forward")));
            ((View) preview.getParent()).setOnClickListener(new ClickListener(this, key, form.form, actions, 16));
        }
        // A form with a cover shows it above its title, fetched as the mini-apps' covers are (ContactListUpdater 9).
        String cover = form == null ? "" : form.form.optString("coverUrl");
        if (!cover.isEmpty() && preview.getParent() instanceof LinearLayout && ((View) preview.getParent()).findViewWithTag(cover) == null) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setTag(cover);
            ((LinearLayout) preview.getParent()).addView(image, 0, new LinearLayout.LayoutParams(-1, dpToPx(120)));
            executor.execute(new ContactListUpdater(cover, null, cover, image));
        }
    }

    /** A form's status as loaded or just set (ActivityActionTask 6 and 7): the lookups keep it and its card shows it. */
    public final void updateFormStatus(String formId, String status) {
        // A form's space passes its "vps:" link; the lookups and the card hold the bare id.
        if (formId.startsWith("vps:")) formId = formId.substring(4);
        ChatResult form = eventBus.get(currentSession, computeConversationKey(), formId);
        if (form == null) return;
        try {
            form.form.put("status", status);
        } catch (JSONException e) {
            return;
        }
        if (contentContainer != null) replaceFormPreview(contentContainer, formId);
    }

    /** The loaded form of {@code response}, else {@code template}, while {@code key} stays complete. */
    public final void showFormDialog(JSONObject response, JSONObject template, ChatKey key) {
        if (key != null && !isComplete(key)) return;
        JSONObject form = response.optJSONObject("form") != null ? response.optJSONObject("form") : template != null ? template : response;
        FormState state = parseForm(form);
        LinearLayout layout = createDialogLayout();
        JSONArray results = response.optJSONArray("answers");
        // Results list each response; a member fills the form in; its manager sees it and opens the results.
        boolean fill = results == null && key != null && !response.optBoolean("canManage");
        ArrayList<ViewBindingHolder> fields = new ArrayList<>();
        AlertDialog[] shown = new AlertDialog[1];
        // Signature and file questions attach through the form's evidence attacher while this dialog shows.
        FormEvidenceAttacher evidence = fill ? new FormEvidenceAttacher(this, (String) key.formSession.formId, currentSession.sessionToken,
                new DialogVisibilityCheck(this, key, (String) key.formSession.formId, remoteSession, session2, currentChat, lastSyncTime4, session.resolveSupabaseUrl(), shown)) : null;
        if (fill) formEvidence = evidence;
        if (results != null) renderFormResults(layout, form, results, key);
        else if (fill) renderFormFields(layout, form, fields, evidence);
        else renderFormEditor(layout, state, false);
        // Results come a page of 25 at a time: Previous and Next (PageStepClickListener 0 and 1) close this dialog and load the page before or after.
        if (results != null && key != null && (response.optInt("offset") > 0 || response.optBoolean("hasMore"))) {
            LinearLayout pages = new LinearLayout(this);
            for (int step = 0; step < 2; step++) {
                Button page = createActionButton(localize(step == 0 ? "Previous" : "Next"));
                page.setEnabled(step == 0 ? response.optInt("offset") > 0 : response.optBoolean("hasMore"));
                page.setOnClickListener(new PageStepClickListener(this, key, shown, (String) key.formSession.formId, form, response.optInt("offset"), step));
                pages.addView(page);
            }
            layout.addView(pages, fullWidthParams());
        }
        if (results == null && key != null && response.optBoolean("canViewResults")) {
            Button open = createActionButton(localize("Results"));
            open.setOnClickListener(new InBackground(this, new BackgroundTask2(this, key, (String) key.formSession.formId, session2, 0, currentSession, form)));
            layout.addView(open, fullWidthParams());
        }
        // Its manager pins or unpins the form (DeferredAction 5 closes this dialog and asks dw_pin_form).
        if (results == null && key != null && response.optBoolean("canManage")) {
            Button pin = createActionButton(localize(form.optBoolean("pinned") ? "Unpin" : "Pin"));
            pin.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new DeferredAction(this, shown, key.formSession.formId, form.optBoolean("pinned"), 5)));
            layout.addView(pin, fullWidthParams());
        }
        // Translate (ChatListAdapter 16): the "Translate form to" picker; the form reopens translated (MultiActionDialogListener 1).
        if (results == null && key != null && response.optJSONObject("form") != null) {
            Button translate = createActionButton(localize("Translate"));
            translate.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new ChatListAdapter(this, (Object) shown, response, template, key, 16)));
            layout.addView(translate, fullWidthParams());
        }
        // An audit form's corrective actions (showAuditActions).
        if (results == null && key != null && "audit".equals(AppPrefs.scoringMode(form))) {
            Button audit = createActionButton(localize("Audit actions"));
            audit.setOnClickListener(new MainClick(this, MainClick.RUN, 0, (Runnable) () -> showAuditActions(form, key)));
            layout.addView(audit, fullWidthParams());
        }
        ScrollView scroll = createScrollView();
        scroll.addView(layout);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(displayNameOrText(state.helpText, localize("Form"))).setView(scroll);
        if (fill) builder.setNegativeButton(localize("Close"), null).setPositiveButton(localize("Submit"), null);
        else builder.setPositiveButton(localize("Close"), null);
        AlertDialog dialog = builder.create();
        shown[0] = dialog;
        // The Submit button sends the answers through submitForm (ActionClickListener6 5).
        if (fill) dialog.setOnShowListener(new ProgressDialogShowListener(this, null, dialog, key, layout, null, null, fields, layout, localize("Submit"), scroll, (String) key.formSession.formId, false));
        dialog.show();
        if (key != null) trackDialog(dialog, key, null);
    }

    /** The form's audit actions (AuditActionDialog, through ChatListAdapter 17) while the screen key was opened from stays (ScreenStateCheck 0). */
    public final void showAuditActions(JSONObject form, ChatKey key) {
        try {
            JSONObject audit = new JSONObject(form.toString()).put("formId", key.formSession.formId);
            new ChatListAdapter(this, new ScreenStateCheck(this, key, activeSession, session2, currentChat, session.resolveSupabaseUrl()), activeSession, new AlertDialog[1], audit, 17).run();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs its task on the activity's executor when clicked. */
    public static final class InBackground implements View.OnClickListener {
        public final MainActivity activity;
        public final Runnable task;

        public InBackground(MainActivity activity, Runnable task) {
            this.activity = activity;
            this.task = task;
        }

        @Override
        public void onClick(View view) {
            activity.executor.execute(task);
        }
    }

    /**
     * One input per question of the form, each in its own column: signature and file questions as a QuestionView, a
     * multiChoice as check boxes, other choices and yes/no as radio buttons, anything else as text. Each answer change
     * reapplies the questions' "showWhen" (applyConditionalVisibility).
     */
    public final void renderFormFields(LinearLayout layout, JSONObject form, ArrayList<ViewBindingHolder> fields, FormEvidenceAttacher evidence) {
        JSONArray questions = form.optJSONArray("questions");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject question = questions.optJSONObject(i);
            if (question == null) continue;
            ViewBindingHolder field = new ViewBindingHolder();
            field.json = question;
            field.container = createColumnLayout();
            layout.addView(field.container, fullWidthParams());
            field.titleText = createTextView((i + 1) + ". " + question.optString("prompt", localize("Question")), 15, textColor, Typeface.BOLD);
            field.container.addView(field.titleText, fullWidthParams());
            String type = question.optString("type");
            JSONArray options = "yesNo".equals(type) ? AppPrefs.optionsFor(question) : question.optJSONArray("options");
            if ("signature".equals(type) || "file".equals(type) || "photo".equals(type)) {
                field.selection = new QuestionView(this, question, null, false, evidence, new StringTranslateFunction(this));
                evidence.targets.add(field.selection);
                field.container.addView(field.selection, fullWidthParams());
            } else if (("yesNo".equals(type) || type.toLowerCase(Locale.ROOT).contains("choice")) && options != null && options.length() > 0) {
                if (!"multiChoice".equals(type)) field.radioGroup = new RadioGroup(this);
                for (int j = 0; j < options.length(); j++) {
                    // An option is its text, or {id, label}; the id is the answer.
                    JSONObject named = options.optJSONObject(j);
                    String id = named == null ? options.optString(j) : named.optString("id");
                    CompoundButton option = field.radioGroup == null ? new CheckBox(this) : new RadioButton(this);
                    option.setText(named == null ? id : named.optString("label", id));
                    option.setTag(id);
                    if (field.radioGroup != null) {
                        field.radioGroup.addView(option);
                        continue;
                    }
                    option.setOnCheckedChangeListener(new CheckChangeListener(this, fields));
                    field.items.add(option);
                    field.container.addView(option, fullWidthParams());
                }
                if (field.radioGroup != null) {
                    field.radioGroup.setOnCheckedChangeListener(new RadioCheckListener(this, fields));
                    field.container.addView(field.radioGroup, fullWidthParams());
                }
            } else {
                field.editText = createTextInput(localize("Your answer"));
                field.editText.addTextChangedListener(new TextChangeWatcher(this, fields));
                field.container.addView(field.editText, fullWidthParams());
            }
            fields.add(field);
        }
        applyConditionalVisibility(fields);
    }

    /** A signature as who signed it (AppPrefs.formatAnswerSummary), files by their names, choices joined, any other answer as given. */
    public static String answerText(Object value) {
        if (value instanceof JSONObject) return AppPrefs.formatAnswerSummary(value);
        if (!(value instanceof JSONArray)) return value == null ? "" : String.valueOf(value);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ((JSONArray) value).length(); i++) {
            Object item = ((JSONArray) value).opt(i);
            text.append(i == 0 ? "" : ", ").append(item instanceof JSONObject ? ((JSONObject) item).optString("name") : String.valueOf(item));
        }
        return text.toString();
    }

    /** Each response with the question's text beside its answer, and its export (HTML or PDF). */
    public final void renderFormResults(LinearLayout layout, JSONObject form, JSONArray results, ChatKey key) {
        if (results.length() == 0) layout.addView(createEmptyView(localize("No responses yet")));
        for (int i = 0; i < results.length(); i++) {
            JSONObject result = results.optJSONObject(i);
            if (result == null) continue;
            layout.addView(createTextView(displayNameOrText(result.optString("displayName"), result.optString("email")), 15, textColor, Typeface.BOLD), fullWidthParams());
            JSONArray answers = result.optJSONArray("answers");
            for (int j = 0; answers != null && j < answers.length(); j++) {
                JSONObject answer = answers.optJSONObject(j);
                if (answer != null) layout.addView(createTextView(questionPrompt(form, answer.optString("questionId")) + ": " + answerText(answer.opt("value")), 14, textColor, Typeface.NORMAL), fullWidthParams());
            }
            Button export = createActionButton(localize("Export"));
            export.setOnClickListener(new MainClick(this, MainClick.RUN, 0, new BackgroundTaskRunner(this, form, result, key, 0)));
            layout.addView(export, fullWidthParams());
        }
    }

    /** A Work row of a group opens its chat; an inbox item (task, audit action, approval, occurrence) opens in the group's Work (sendChatAction). */
    public final void openConversationItem(Conversation2 conversation, JSONObject item) {
        openConversation(conversation, false);
        if (WorkValidation.WORK_ITEM_TYPES.contains(item.optString("kind"))) sendChatAction(conversation, item);
    }

    /** A chat's Work action (ActivityActionTask 0's create-project): the group's Work opens (DialogPresenter) and acts on it once its list is in (ResultHandler). */
    public final void sendChatAction(Conversation2 conversation, JSONObject action) {
        ConversationStillCurrent current = new ConversationStillCurrent(this, remoteSession, session2, conversation, conversation.id, session.resolveSupabaseUrl());
        DialogPresenter work = new DialogPresenter(this, conversation.id, remoteSession.sessionToken, new ConditionalGate(current, 1), new StringTranslateFunction(this), new ResponseConsumer(this, current, 2), new ActionTask(this, current, true, 3));
        work.cachedJson = action;
        getApplication().registerActivityLifecycleCallbacks(work.lifecycleCallbacks);
        work.dialog.show();
        work.reload(false);
    }

    // ---- chat menus ----

    public final void showChatMenu(Conversation2 conversation) {
        String[] labels = {localize("Open"), localize(conversation.pinned ? "Unpin" : "Pin"), localize(conversation.muted ? "Unmute" : "Mute"), localize(conversation.archived ? "Unarchive" : "Archive"), localize("Call"), localize("Group info"), localize("Jatayu AI automatic replies"), localize("Jatayu AI"), localize("Reminders"), localize("Pinned and important"), localize("Mark as unread"), localize("Chat theme"), localize("Delete local chat"), localize("Topic threads"), localize("Scheduled messages"), localize("Action requests")};
        // Topics, scheduled messages and action requests are a group's (their tools take the group's id).
        if (!"Group".equalsIgnoreCase(conversation.type)) labels = java.util.Arrays.copyOf(labels, 13);
        new AlertDialog.Builder(this).setTitle(displayNameOrText(conversation.title, conversation.id)).setItems(labels, new ChatMenuChoice(this, conversation)).show();
    }

    public static final class ChatMenuChoice implements DialogInterface.OnClickListener {
        public final MainActivity activity;
        public final Conversation2 conversation;

        public ChatMenuChoice(MainActivity activity, Conversation2 conversation) {
            this.activity = activity;
            this.conversation = conversation;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    activity.openConversation(conversation);
                    return;
                case 1:
                    conversation.pinned = !conversation.pinned;
                    break;
                case 2:
                    conversation.muted = !conversation.muted;
                    break;
                case 3:
                    conversation.archived = !conversation.archived;
                    break;
                case 4:
                    activity.showCallOptionsDialog(conversation);
                    return;
                case 6:
                    // ActionTask 2 turns them off when on, else asks before turning them on.
                    new ActionTask(activity, conversation, JsonUtils.isAutoAttachAllowed(activity, conversation.id), 2).run();
                    return;
                case 7:
                    new ChatActionRunnable(activity, conversation, 27).run();
                    return;
                case 8:
                    activity.showReminders(conversation);
                    return;
                case 9:
                    // MainActivityTask2 20 lists the open chat's important and starred messages.
                    if (activity.currentChat != conversation) activity.openConversation(conversation);
                    new MainActivityTask2(activity, 20).run();
                    return;
                case 10:
                case 11:
                case 12:
                    // ChatActionRunnable 21 marks the chat unread, 26 opens its theme sheet, 28 asks before deleting its local copy.
                    new ChatActionRunnable(activity, conversation, new int[] {21, 26, 28}[which - 10]).run();
                    return;
                case 13:
                case 14:
                    // MenuActionRunnable 2 lists the topics to pick, 3 opens the scheduled messages.
                    new MenuActionRunnable(activity, conversation, which - 11).run();
                    return;
                case 15:
                    activity.showRequestActionDialog(conversation, null);
                    return;
                default:
                    activity.showGroupInfo(conversation);
                    return;
            }
            activity.refreshChatList(activity.screenState);
        }
    }

    public final void showActionSheet(Conversation2 conversation) {
        showChatMenu(conversation);
    }

    public final void handleGroupAction(Conversation2 conversation) {
        showGroupInfo(conversation);
    }

    public final void openConversationDetails(Conversation2 conversation, Object unused) {
        showGroupInfo(conversation);
    }

    public final void showContactDetails(Conversation2 conversation) {
        showGroupInfo(conversation);
    }

    public final void showContactSheet(Conversation2 conversation) {
        showGroupInfo(conversation);
    }

    public final void showProfileDialog(Conversation2 conversation, String user, boolean fromChat) {
        new AlertDialog.Builder(this).setTitle(user).setMessage(displayNameOrText(conversation == null ? "" : conversation.title, ""))
                .setPositiveButton(localize("Message"), new DirectChatFromDialog(this, user)).setNegativeButton(localize("Close"), null).show();
    }

    public static final class DirectChatFromDialog implements DialogInterface.OnClickListener {
        public final MainActivity activity;
        public final String user;

        public DirectChatFromDialog(MainActivity activity, String user) {
            this.activity = activity;
            this.user = user;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.openDirectChat(user, user, "", "", "", "");
        }
    }

    public final void showGroupInfo(Conversation2 conversation) {
        showGroupDetails(conversation, new ArrayList(conversation.participants));
    }

    public final void showGroupDetails(Conversation2 conversation, ArrayList members) {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        String title = displayNameOrText(conversation.title, conversation.id);
        View avatar = createAvatarView(64, title, "", conversation.avatarUrl);
        avatar.setOnClickListener(new ChatClickListener2(this, conversation, 2));
        column.addView(avatar, new LinearLayout.LayoutParams(dpToPx(64), dpToPx(64)));
        column.addView(createTextView(title, 20, textColor, Typeface.BOLD));
        column.addView(createTextView(displayNameOrText(conversation.subtitle, conversation.statusText), 13, mutedColor, Typeface.NORMAL));
        addSpacer(column);
        column.addView(createTextView(localize("Members") + " (" + members.size() + ")", 14, textColor, Typeface.BOLD));
        // The Organisation's people, keyed by address as its viewer is (DialogClickListener2 3).
        ArrayList<ContactRequest> people = new ArrayList<>();
        for (Object member : members) {
            // The server's list (MenuActionRunnable 8) holds contacts, the chat's own its addresses.
            ContactRequest person = member instanceof ContactInvite ? toContact((ContactInvite) member) : toContactRequest(String.valueOf(member), String.valueOf(member), String.valueOf(member), "", "");
            people.add(toContactRequest(person.email, person.email, person.displayName, "", ""));
            TextView row = createTextView(displayNameOrText(person.displayName, person.email), 14, textColor, Typeface.NORMAL);
            // An admin taps another member for the actions (RemoveClickListener 24, showMemberActions).
            if ((conversation.canManageMembers || conversation.canManageAdmins) && activeSession != null && !AccountStore.normalizeKey(person.email).equals(AccountStore.normalizeKey(activeSession.email)))
                row.setOnClickListener(new RemoveClickListener(this, conversation, person, 24));
            column.addView(row);
        }
        if (conversation.canManageMembers) {
            // The group's join requests (ChatListAdapter 15 loads them, ActivityTask 14 shows them).
            addSpacer(column);
            column.addView(createTextView(localize("Join requests"), 14, textColor, Typeface.BOLD));
            TextView requestStatus = createTextView("", 13, mutedColor, Typeface.NORMAL);
            column.addView(requestStatus);
            LinearLayout requestList = createColumnLayout();
            column.addView(requestList, fullWidthParams());
            executor.execute(new ChatListAdapter(this, conversation, activeSession, requestStatus, requestList, 15));
            // Contacts not in the group yet (MainActivityTask2 19, DeferredAction 1) to invite (showMemberPicker).
            column.addView(createOpenRow(R.drawable.ic_dw_add, accentColor, localize("Add members"), "", new MainClick(this, MainClick.RUN, 0, new MainActivityTask2(this, 19))));
        }
        addSpacer(column);
        if (conversation.canRename) column.addView(createOpenRow(R.drawable.ic_dw_edit, accentColor, localize("Rename"), "", new ChatClickListener2(this, conversation, 16)));
        if (conversation.canLeave) column.addView(createOpenRow(R.drawable.ic_dw_close, accentColor, localize("Leave group"), "", new MainClick(this, MainClick.RUN, 0, new LeaveGroupConfirm(this, conversation))));
        column.addView(createOpenRow(R.drawable.ic_dw_photo, accentColor, localize("Media"), "", new MainClick(this, MainClick.RUN, 0, new MediaGalleryOpen(this, conversation))));
        View language = createOpenRow(R.drawable.ic_dw_translate, accentColor, localize("Translation language"), getTargetLanguage(conversation), new ChatClickListener2(this, conversation, 7));
        column.addView(language);
        // DialogClickHandler4 11 shows a pick on it.
        groupLanguage = (TextView) ((LinearLayout) ((LinearLayout) language).getChildAt(1)).getChildAt(1);
        groupLanguage.setTag(conversation);
        column.addView(createOpenRow(R.drawable.ic_dw_photo, accentColor, localize("Group photo"), "", new ChatClickListener2(this, conversation, 12)));
        column.addView(createOpenRow(R.drawable.ic_eagle_qr, accentColor, localize("Group QR"), "", new MainClick(this, MainClick.RUN, 0, new GroupQrOpen(this, conversation))));
        // Departments, approver roles and reporting lines for an admin, one's own reporting line for a member.
        column.addView(createOpenRow(R.drawable.ic_dw_group, accentColor, localize("Organisation"), "", new DialogClickListener2(this, people, conversation, conversation.canManageMembers, 3)));
        pushScreen(scroll);
    }

    public static final class GroupQrOpen implements Runnable {
        public final MainActivity activity;
        public final Conversation2 conversation;

        public GroupQrOpen(MainActivity activity, Conversation2 conversation) {
            this.activity = activity;
            this.conversation = conversation;
        }

        @Override
        public void run() {
            activity.peopleSearch(conversation.id, "", ListTab.REQUESTS, false, false).show();
        }
    }

    /** Asks before leaving; DialogActionListener 0 leaves at the server. */
    public static final class LeaveGroupConfirm implements Runnable {
        public final MainActivity activity;
        public final Conversation2 conversation;

        public LeaveGroupConfirm(MainActivity activity, Conversation2 conversation) {
            this.activity = activity;
            this.conversation = conversation;
        }

        @Override
        public void run() {
            new AlertDialog.Builder(activity).setTitle(activity.localize("Leave group?")).setNegativeButton(activity.localize("Cancel"), null)
                    .setPositiveButton(activity.localize("Leave"), new DialogActionListener(activity, conversation, 0)).show();
        }
    }

    public static final class MediaGalleryOpen implements Runnable {
        public final MainActivity activity;
        public final Conversation2 conversation;

        public MediaGalleryOpen(MainActivity activity, Conversation2 conversation) {
            this.activity = activity;
            this.conversation = conversation;
        }

        @Override
        public void run() {
            activity.showMediaGallery(conversation);
        }
    }

    public final void showMediaGallery(Conversation2 conversation) {
        ScrollView scroll = createScrollView();
        LinearLayout column = createPaddedColumn();
        scroll.addView(column);
        column.addView(createTextView(localize("Media"), 20, textColor, Typeface.BOLD));
        int found = 0;
        for (ChatMessage message : conversation.messages) {
            if (message.mediaType == null || message.mediaType.isEmpty()) continue;
            column.addView(createOpenRow(hasImageMime(message) ? R.drawable.ic_dw_photo : R.drawable.ic_dw_document, accentColor,
                    displayNameOrText(message.fileName, getMessagePreview(message)), formatFileSize(message.fileSize), new MainClick(this, MainClick.RUN, 0, new AttachmentOpen(this, message))));
            found++;
        }
        if (found == 0) column.addView(createEmptyView(localize("No media in this chat yet.")));
        pushScreen(scroll);
    }

    public static final class AttachmentOpen implements Runnable {
        public final MainActivity activity;
        public final ChatMessage message;

        public AttachmentOpen(MainActivity activity, ChatMessage message) {
            this.activity = activity;
            this.message = message;
        }

        @Override
        public void run() {
            activity.openAttachment(message);
        }
    }

    public final void showRenameGroupDialog(Conversation2 conversation) {
        EditText input = createTextInput(localize("Group name"));
        input.setText(conversation.title);
        new AlertDialog.Builder(this).setTitle(localize("Rename group")).setView(input).setNegativeButton(localize("Cancel"), null)
                .setPositiveButton(localize("Save"), new DialogClickHandler4(this, input, conversation, 8)).show();
    }

    /** A group action at the server (GroupActionRunnable 3, dw_manage_conversation); MainActivityUiTask 1 shows {@code message}. */
    public final void updateGroupInBackground(Conversation2 conversation, String action, String targetEmail, String title, String message, boolean reloadMembers) {
        new Thread(new GroupActionRunnable(this, conversation, action, targetEmail, title, reloadMembers, message), "dw-group-action").start();
    }

    /** Sets the uploaded group photo, or removes it ({@code upload} null), at the server (BackgroundTask3 0); ChatListAdapter 2 shows the outcome. */
    public final void saveGroupPhoto(Conversation2 conversation, LabeledValue upload) {
        executor.execute(new BackgroundTask3(this, conversation, upload == null ? "" : upload.url, "image/jpeg", currentSession, 0));
    }

    /** The group photo sheet: Take photo, Choose from gallery and Remove photo (ChatActionRunnable 2, 3, 4). */
    public final void showPhotoOptions(Conversation2 conversation, boolean canRemove) {
        ArrayList<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(R.drawable.ic_dw_camera, new ChatActionRunnable(this, conversation, 2), localize("Take photo")));
        items.add(new ActionItem(R.drawable.ic_dw_photo, new ChatActionRunnable(this, conversation, 3), localize("Choose from gallery")));
        if (canRemove) items.add(new ActionItem(R.drawable.ic_dw_delete, localize("Remove photo"), true, new ChatActionRunnable(this, conversation, 4)));
        AppPrefs.buildMessageActionsDialog(this, localize("Group photo"), null, items);
    }

    /** The topic thread of {@code message}, or with none the chat's scheduled messages (ConversationPanel, dw_conversation_tools). */
    public final void showGroupOrTopicDialog(Conversation2 conversation, ChatMessage message) {
        ConversationPanel panel = new ConversationPanel(this, conversation.id, message == null ? "" : message.body, message == null ? "" : message.remoteId,
                conversation.title, new ConversationToolRunner(session2, userSession), new StateMatchCondition(this, currentSession, backendClient,
                computeConversationKey(), session.resolveSupabaseUrl(), conversation, null, 0), new ResultConsumer3(this, conversation, 1), new StringTranslateFunction(this));
        getApplication().registerActivityLifecycleCallbacks(panel.helper);
        panel.mainDialog.show();
        panel.loadCapabilities();
    }

    /** A group's action requests (ActionRequestDialog); from a message, a new request for it. */
    public final void showRequestActionDialog(Conversation2 conversation, ChatMessage message) {
        ActionRequestDialog requests = new ActionRequestDialog(this, session2, session2, currentSession, conversation, message,
                new ActivityStateCheck(this, sessionInfo, session2, session.resolveSupabaseUrl(), 1), new ResultConsumer3(this, conversation, 1));
        getApplication().registerActivityLifecycleCallbacks(requests.globals);
        requests.dialog.show();
        requests.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ClickHandler2(requests, 1));
        requests.refreshContent();
        requests.loadRequests(false);
    }

    /** The chat's reminders (ReminderDialog); a change reloads the account's list (MainActivityTask4, updateBadges). */
    public final void showReminders(Conversation2 conversation) {
        ReminderDialog reminders = new ReminderDialog(this, conversation.id, new ConversationToolRunner(session2, userSession),
                new MainActivityCondition(this, activeSession, session2, currentChat), new MainActivityTask4(this, 14), new MainActivityCallbacks(this, 0));
        reminders.dialog.show();
        reminders.load("list", new JSONObject());
    }

    /** Group info again with the server's member list (MenuActionRunnable 8, TaggedTask 7). */
    public final void loadMembers(Conversation2 conversation) {
        executor.execute(new MenuActionRunnable(this, conversation, 8));
    }

    /** Invite into the group at the server (ActionClickListener12 4): a box a contact not in it yet (DeferredAction 1), the count (BackgroundTaskRunner 7). */
    public final void showMemberPicker(Conversation2 conversation, ArrayList<String> candidates) {
        LinearLayout column = createDialogLayout();
        ArrayList<CheckBox> boxes = new ArrayList<>();
        for (Object entry : candidates) {
            ContactRequest person = (ContactRequest) entry;
            CheckBox box = new CheckBox(this);
            box.setText(displayNameOrText(person.displayName, person.email));
            box.setTag(person);
            boxes.add(box);
            column.addView(box, fullWidthParams());
        }
        if (boxes.isEmpty()) column.addView(createEmptyView(localize("No contacts yet. Find people by nickname, email or phone.")));
        TextView selected = createTextView("", 13, mutedColor, Typeface.NORMAL);
        column.addView(selected, fullWidthParams());
        ScrollView scroll = createScrollView();
        scroll.addView(column);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(localize("Add members")).setView(scroll)
                .setNegativeButton(localize("Cancel"), null).setPositiveButton(localize("Invite"), null).show();
        Button invite = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        BackgroundTaskRunner counter = new BackgroundTaskRunner(this, boxes, selected, invite, 7);
        counter.run();
        for (CheckBox box : boxes) box.setOnCheckedChangeListener(new CheckChangeListener(counter, 1));
        invite.setOnClickListener(new ActionClickListener12(this, boxes, invite, conversation, dialog, 4));
    }

    /** A member's actions at the server (DialogClickHandler2 6): remove, and make admin or take the admin rights back. */
    public final void showMemberActions(Conversation2 conversation, ContactRequest member) {
        ArrayList<String> actions = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        if (conversation.canManageMembers) {
            actions.add("remove");
            labels.add(localize("Remove from group"));
        }
        if (conversation.canManageAdmins) {
            boolean admin = conversation.admins.contains(AccountStore.normalizeKey(member.email));
            actions.add(admin ? "demote" : "promote");
            labels.add(localize(admin ? "Remove admin powers" : "Make admin"));
        }
        new AlertDialog.Builder(this).setTitle(displayNameOrText(member.displayName, member.email))
                .setItems(labels.toArray(new String[0]), new DialogClickHandler2(this, actions, conversation, member.email)).show();
    }

    public final void updateProfile(String displayName, String handle, String avatarUrl, String name, String avatarPath, String language, String about) {
        Session signedIn = activeSession;
        if (signedIn == null) return;
        Session updated = new Session(signedIn.email, displayNameOrText(displayName, signedIn.displayName), signedIn.admin, signedIn.objectId, signedIn.sessionToken,
                signedIn.remote, signedIn.phone, displayNameOrText(avatarUrl, signedIn.avatarUrl), signedIn.avatarFileName, displayNameOrText(avatarPath, signedIn.avatarLocalPath),
                displayNameOrText(language, signedIn.language), signedIn.backendProvider, signedIn.refreshToken, displayNameOrText(handle, signedIn.nickname),
                signedIn.region, signedIn.area, signedIn.discoverable, signedIn.contactMatchable);
        chatStore.saveSession(updated);
        applySession(updated);
        refreshViews();
    }

    /** Stores the signed-in session with the given profile values and the new nickname. */
    public final void saveSettings(String nickname, String displayName, String email, String phone, String avatarUrl, String area, String newNickname) {
        Session signedIn = activeSession;
        if (signedIn == null) return;
        Session updated = new Session(email, displayName, signedIn.admin, signedIn.objectId, signedIn.sessionToken,
                signedIn.remote, phone, avatarUrl, signedIn.avatarFileName, signedIn.avatarLocalPath,
                signedIn.language, signedIn.backendProvider, signedIn.refreshToken, newNickname,
                signedIn.region, area, signedIn.discoverable, signedIn.contactMatchable);
        chatStore.saveSession(updated);
        applySession(updated);
        refreshViews();
    }

    /** Stores the professional profile just saved: name, headline (the area line), location and visibility. */
    public final void replaceSettings(String firstName, String lastName, String userId, String email, String phone, String headline,
            String location, String company, String website, boolean visible, boolean notify) {
        Session signedIn = activeSession;
        if (signedIn == null) return;
        // The profile editor's save (ProfileSaveResultRunnable): firstName the name, lastName the phone, location the nickname, website the area.
        Session updated = new Session(email, firstName.isEmpty() ? signedIn.displayName : firstName, signedIn.admin, signedIn.objectId, signedIn.sessionToken,
                signedIn.remote, lastName, signedIn.avatarUrl, signedIn.avatarFileName, signedIn.avatarLocalPath,
                signedIn.language, signedIn.backendProvider, signedIn.refreshToken, location,
                signedIn.region, website, visible, notify);
        chatStore.saveSession(updated);
        applySession(updated);
        refreshViews();
    }

    public final void showContacts(ListTab tab) {
        openListTab(tab);
    }

    /** Records the new state of a work item's request and redraws the work screen. */
    public final void updateForm(String requestId, String status, IssueRecord record, Runnable after) {
        getSharedPreferences("dw_form_status", MODE_PRIVATE).edit().putString(requestId, status).apply();
        refreshDrafts();
        if (after != null) after.run();
    }

    public final HttpURLConnection openDownloadConnection(int connectTimeout, int readTimeout, String url, String auth, boolean get) throws IOException {
        return openConnection(connectTimeout, readTimeout, url, auth, true);
    }

    /** A photo from a saved file, else downloaded from its address; throws when neither gives an image. */
    public final Bitmap downloadPhoto(String location, String name) throws IOException {
        if (location == null || location.trim().isEmpty()) throw new IOException("Photo could not be loaded.");
        File file = new File(location);
        Bitmap bitmap;
        if (file.isFile()) {
            bitmap = decodeImagePreview(file);
        } else {
            HttpURLConnection connection = openDownloadConnection(12000, 30000, location, "", true);
            try (InputStream stream = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(stream);
            } finally {
                connection.disconnect();
            }
        }
        if (bitmap == null) throw new IOException("Photo could not be loaded.");
        return bitmap;
    }
}
