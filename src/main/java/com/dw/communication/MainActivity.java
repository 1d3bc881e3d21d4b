package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dispatch.ResultCache;
import app.remote.BackendClient;
import chat.ChatKey;

/**
 * The app's launcher activity.
 */
public class MainActivity extends BaseActivity {
    public static volatile boolean previewsPaused;
    public static volatile boolean sessionActive;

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
    public Conversation activeConversation;
    public Dialog activeDialog;
    public Dialog activeDialog2;
    public Dialog activeDialog3;
    public NearbyMessenger activeRequest;
    public Session activeSession;
    public Object activeThread;
    public boolean adminChecked;
    public Switch alertSwitch;
    public View anchorView;
    public AppStore api;
    public ChatListAdapter attachmentBinder;
    public HashMap attachmentCache = new HashMap();
    public View attachmentContainer;
    public Runnable attachmentPicker3;
    public MediaRecorder audioRecorder;
    public AuthSession authSession;
    public String authToken = "";
    public boolean autoScrolling;
    public LruCache avatarCache;
    public HashMap avatarWaiters = new HashMap();
    public boolean awaitingFullScreenPermission;
    public boolean awaitingOverlayPermission;
    public View backButton;
    public BackendClient backend;
    public BackendClient backendClient;
    public int backgroundColor;
    public AppUpdateManager backupManager;
    public LruCache bitmapCache;
    public boolean busy;
    public boolean busy2;
    public CallbackTask cacheState;
    public SessionLease cacheStore;
    public ArrayList cachedContacts = new ArrayList();
    public ArrayList cachedGroups = new ArrayList();
    public String cachedInviteLink = "";
    public AvatarLoader callController2;
    public CallService callService;
    public LocationOrUriCallback callSession;
    public boolean callStarting;
    public String callerName = "";
    public AtomicBoolean cancelFlag = new AtomicBoolean();
    public int cardColor;
    public ModelSpec chatAdapter;
    public ModelManager chatCache;
    public LanguagePackManager chatController;
    public Object chatIndex;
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
    public ComposeCorrectionBar composerController;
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
    public VoiceRecorder database;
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
    public ModelDataCallback downloader;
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
    public String localUserId = "";
    public Session localeSettings;
    public ImageLoadCallback logoTarget;
    public Handler mainHandler2 = new Handler(Looper.getMainLooper());
    public Handler mainHandler3 = new Handler(Looper.getMainLooper());
    public Handler mainHandler4 = new Handler(Looper.getMainLooper());
    public KeyHelper mediaPlayerHolder;
    public int mentionCount;
    public HashMap menuViews = new HashMap();
    public ChatHistoryWindow messageCache;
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
    public LanguagePackManager packManager;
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
    public boolean pendingRefresh;
    public HashMap<String, FormSubmission> pendingRequests = new HashMap<>();
    public HashMap pendingRequests2 = new HashMap();
    public Runnable pendingRunnable;
    public Runnable pendingTask;
    public File photoFile;
    public Handler pollHandler = new Handler(Looper.getMainLooper());
    public PremiumModelDownloader premiumDownloader;
    public TextView prepareButton;
    public boolean previewMode;
    public HashMap previewViews = new HashMap();
    public ProgressBar progressBar;
    public String rawLanguages = "";
    public RecordingSession recordingSession;
    public boolean refreshingSession;
    public Session remoteSession;
    public ThreadEntry replyTarget;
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
    public Session settings;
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
    public VoiceServices voices;
    public int warningColor;
    public PremiumModelDownloader translationDownloader;
    public LanguagePackManager translationPacks;
    public VoiceServices voiceDownloads;

    public final void acceptPendingInvite() {
    }

    public final void addDivider(LinearLayout a0) {
    }

    public final void addMiniAppCards(LinearLayout a0, String a1, String a2) {
    }

    public final void addPreviewInvitations(LinearLayout a0) {
    }

    public final void addSpacer(LinearLayout a0) {
    }

    public final void alignPanels(LinearLayout a0, LinearLayout a1) {
    }

    public final String appVersionLabel() {
        return null;
    }

    public final void appendChatMessage(LinearLayout a0, ScrollView a1, String a2, String a3) {
    }

    public final void appendSection(LinearLayout a0, String a1) {
    }

    public static void applyConditionalVisibility(ArrayList a0) {
    }

    public final void applyConfig(ContactInvite a0) {
    }

    public final void applyFormat(EditText a0, String a1) {
    }

    public final void applyLocaleSettings(String a0, String a1) {
    }

    public static void applyPreset(FormState a0, String a1) {
    }

    public final void beginThemeChange() {
    }

    public final Bitmap buildContactQr() {
        return null;
    }

    public static String buildFormHtml(JSONObject a0, JSONObject a1) {
        return null;
    }

    public final byte[] buildFormPdf(JSONObject a0, JSONObject a1) {
        return null;
    }

    public final void buildMainLayout() {
    }

    public final FormState buildPollTemplate(String a0) {
        return null;
    }

    public final Bitmap buildQrBitmap(String a0) {
        return null;
    }

    public final String buildSessionKey() {
        return null;
    }

    public final Intent buildShareIntent(String a0) {
        return null;
    }

    public final void buildTabBar() {
    }

    public final String buildThreadKey(FormState a0) {
        return null;
    }

    public final TextView callStarting(String a0) {
        return null;
    }

    public static void clearCompoundDrawables(TextView a0) {
    }

    public static void clearFormError(AlertDialog a0) {
    }

    public final void clearPending() {
    }

    public final void clearSensitiveData() {
    }

    public final void closeOverlay() {
    }

    public static void collectText(ArrayList a0, JSONObject a1, String a2) {
    }

    public final int colorForCategory(String a0) {
        return 0;
    }

    public final int colorForTier(int a0) {
        return 0;
    }

    public final String companyGroupMessage(String a0) {
        return null;
    }

    public final void completePendingCallbacks(String a0) {
    }

    public final String computeConversationKey() {
        return null;
    }

    public static QuestionDraft copyForm(QuestionDraft a0) {
        return null;
    }

    public static void copySettings(FormState a0, FormState a1) {
    }

    public static int countCheckedItems(ArrayList a0) {
        return 0;
    }

    public final Button createActionButton(String a0) {
        return null;
    }

    public final FrameLayout createAvatarView(int a0, String a1, String a2, String a3) {
        return null;
    }

    public final LinearLayout createColumn() {
        return null;
    }

    public final LinearLayout createColumnLayout() {
        return null;
    }

    public static Object createComposerState(MainActivity a0, boolean a1) {
        return null;
    }

    public final LinearLayout createDialogLayout() {
        return null;
    }

    public final TextView createDivider(String a0) {
        return null;
    }

    public final TextView createEmptyStateText(String a0) {
        return null;
    }

    public final TextView createEmptyView(String a0) {
        return null;
    }

    public final TextView createHintView(String a0) {
        return null;
    }

    public final TextView createInput(String a0) {
        return null;
    }

    public final LinearLayout createPaddedColumn() {
        return null;
    }

    public final Bitmap createQrBitmap(String a0) {
        return null;
    }

    public final LinearLayout createRowLayout() {
        return null;
    }

    public final ScrollView createScrollView() {
        return null;
    }

    public final TextView createSearchField(String a0) {
        return null;
    }

    public final EditText createTextInput(String a0) {
        return null;
    }

    public final View createTitledHeader(String a0, String a1, Runnable a2) {
        return null;
    }

    public final LinearLayout createVerticalLayout() {
        return null;
    }

    public static Bitmap decodeImagePreview(File a0) {
        return null;
    }

    public final String describeError(String a0) {
        return null;
    }

    public final String directChatId(String a0) {
        return null;
    }

    public static String displayNameOrText(String a0, String a1) {
        return null;
    }

    public final int dp(int a0) {
        return 0;
    }

    public final int dpToPx(int a0) {
        return 0;
    }

    public final void ensureNearbyAccess(boolean a0, Runnable a1) {
    }

    public static void filterRows(String a0, ArrayList a1) {
    }

    public final void findConversation() {
    }

    public final Conversation2 findConversation(String a0) {
        return null;
    }

    public final void findDeviceContacts() {
    }

    public final Conversation2 findGroup(String a0) {
        return null;
    }

    public final void finishPendingLookup() {
    }

    public final void flushPendingEvents() {
    }

    public final void flushPendingRefreshes() {
    }

    public static JSONObject formToJson(FormState a0) {
        return null;
    }

    public static String formatClock(long a0) {
        return null;
    }

    public final String formatDuration(long a0) {
        return null;
    }

    public static String formatFileSize(long a0) {
        return null;
    }

    public final String formatLanguages(String a0) {
        return null;
    }

    public final String formatResultCount(int a0) {
        return null;
    }

    public final LinearLayout.LayoutParams fullWidthLayoutParams() {
        return null;
    }

    public final LinearLayout.LayoutParams fullWidthParams() {
        return null;
    }

    public static ArrayList getCheckedItems(ArrayList a0) {
        return null;
    }

    public final String getDataUsageLabel() {
        return null;
    }

    public final String getDownloadHint() {
        return null;
    }

    public final String getLanguageCode() {
        return null;
    }

    public final LocalChatStore getLocalChatStore() {
        return null;
    }

    public final String getPreferredName() {
        return null;
    }

    public final String getSelectedLanguage() {
        return null;
    }

    public final ToolbarController getToolbarController() {
        return null;
    }

    public final boolean handleAuthError(String a0) {
        return false;
    }

    public final boolean handleCallFailure(String a0) {
        return false;
    }

    public final boolean handleError(String a0) {
        return false;
    }

    public final boolean handleFailure(String a0) {
        return false;
    }

    public final boolean handleKnownError(String a0) {
        return false;
    }

    public final void handleLocationUpdate(Location a0) {
    }

    public final void handlePeopleAction() {
    }

    public final boolean handleRoute(String a0) {
        return false;
    }

    public final boolean handleSessionError(String a0) {
        return false;
    }

    public final boolean handleStatusError(String a0) {
        return false;
    }

    public final void handleWorkAction() {
    }

    public final boolean hasPermission(String a0) {
        return false;
    }

    public static boolean hasUserContent(MainActivity a0, FormState a1) {
        return false;
    }

    public final void hideKeyboard(EditText a0) {
    }

    public final void insertText(String a0) {
    }

    public final boolean isAlreadySent(String a0) {
        return false;
    }

    public final boolean isScrolledNearBottom(ScrollView a0) {
        return false;
    }

    public final void layoutPanels(LinearLayout a0, LinearLayout a1) {
    }

    public final Bitmap loadBitmap(Uri a0) {
        return null;
    }

    public final void loadContactReviews(LinearLayout a0, TextView a1, ImageButton a2) {
    }

    public final SecureStore loadContacts() {
        return null;
    }

    public final void loadConversation() {
    }

    public final FormState loadForm(String a0) {
        return null;
    }

    public final Bitmap loadScaledBitmap(Uri a0) {
        return null;
    }

    public final String localize(String a0) {
        return null;
    }

    public final void lockApp() {
    }

    public final void manageNeuralVoice(Runnable a0) {
    }

    public final void markBroadcastRead(LaunchRequest a0, String a1) {
    }

    public static String normalizeSlug(String a0) {
        return null;
    }

    public final void onAttachmentOption(int a0, TextView a1, EditText a2, HorizontalScrollView a3) {
    }

    public final void onInboxLoaded() {
    }

    public final void onSessionExpired() {
    }

    public final void onToolbarAction() {
    }

    public final void openCamera() {
    }

    public final HttpURLConnection openConnection(int a0, int a1, String a2, String a3, boolean a4) throws IOException {
        return null;
    }

    public final void openContact(ContactRequest a0) {
    }

    public final void openDirectChat(String a0, String a1, String a2, String a3, String a4, String a5) {
    }

    public static void openFormIn(MainActivity a0, String a1) {
    }

    public final void openFormLink(String a0) {
    }

    public final void openListTab(ListTab a0) {
    }

    public final void openNotifications() {
    }

    public final void openOwnProfile() {
    }

    public final void openPinnedMessages() {
    }

    public final void openPollCreator() {
    }

    public final void openProfessionalDirectory(String a0) {
    }

    public final void openScreen(Runnable a0) {
    }

    public final void openScreen(int a0) {
    }

    public final void openSection(int a0) {
    }

    public final void openSettingsSection(int a0) {
    }

    public final void openTab(int a0) {
    }

    public static void openWorkPicker(MainActivity a0, String a1) {
    }

    public final void openWorkflowDialog(String a0, String a1, boolean a2) {
    }

    public static FormState parseForm(JSONObject a0) {
        return null;
    }

    public final void pickImageSource(Runnable a0) {
    }

    public final void pickProfilePhoto() {
    }

    public final void playCallTonePreview() {
    }

    public final void pollUpdates() {
    }

    public static void populateSection(MainActivity a0) {
    }

    public final void populateSymbolGrid(LinearLayout a0, EditText a1, String[] a2) {
    }

    public final void postTestNotification() {
    }

    public final void prepareForSend() {
    }

    public final void prepareThemeChange() {
    }

    public final void promptRemoveModel() {
    }

    public final void publishForm(FormState a0, AlertDialog a1) {
    }

    public final String queryDisplayName(Uri a0) {
        return null;
    }

    public static JSONObject questionToJson(QuestionDraft a0) {
        return null;
    }

    public static void readFormSettings(FormState a0, EditText a1, EditText a2, CheckBox a3, CheckBox a4, CheckBox a5, CheckBox a6) {
    }

    public final byte[] readUriBytes(Uri a0) {
        return null;
    }

    public final void rebuildLayout() {
    }

    public final void refreshCalls(LinearLayout a0, ImageButton a1) {
    }

    public final void refreshChat() {
    }

    public final void refreshChatList(int a0) {
    }

    public final void refreshComposer() {
    }

    public final void refreshComposerState() {
    }

    public final void refreshConversations(int a0) {
    }

    public final void refreshDownloadDialog() {
    }

    public final void refreshDownloads() {
    }

    public final void refreshDrafts() {
    }

    public final void refreshFormEditor(FormState a0) {
    }

    public final void refreshGroupState() {
    }

    public final void refreshInbox() {
    }

    public final void refreshInputHint(LinearLayout a0, String a1) {
    }

    public final void refreshLanguagePacks() {
    }

    public final void refreshPeers() {
    }

    public final void refreshReminderButtons() {
    }

    public final void refreshScreen() {
    }

    public final void refreshScreen(int a0) {
    }

    public final void refreshSession() {
    }

    public final void refreshSettings() {
    }

    public final void refreshStatus() {
    }

    public final void refreshSwitchState() {
    }

    public final void refreshTranslationCard() {
    }

    public final void refreshViews() {
    }

    public final void refreshVisibleRows() {
    }

    public final void refreshVoiceDownloads() {
    }

    public final void refreshVoiceList() {
    }

    public final void reloadChats() {
    }

    public final void reloadContacts() {
    }

    public final void removeRequest(ContactRequest a0) {
    }

    public final void renderApprovals(ArrayList a0, LinearLayout a1, TextView a2) {
    }

    public final void renderContent(FrameLayout a0, String a1) {
    }

    public final void renderConversationList(LinearLayout a0, String a1) {
    }

    public final void renderFormEditor(LinearLayout a0, FormState a1, boolean a2) {
    }

    public final void renderJoinRequests(LinearLayout a0, TextView a1, ImageButton a2) {
    }

    public final void renderUserList(LinearLayout a0, ArrayList a1, String a2) {
    }

    public final void reportFocusedConversation() {
    }

    public final void resetComposer() {
    }

    public final void resetState() {
    }

    public static void resetStatusView(TextView a0) {
    }

    public final Conversation2 resolveChat() {
        return null;
    }

    public final void restoreScrollPosition(int a0) {
    }

    public final void resumePendingCall() {
    }

    public final void retranslateChats(String a0) {
    }

    public final void routeAfterLaunch() {
    }

    public final void runSearch(FormState a0) {
    }

    public final void runTask(Runnable a0) {
    }

    public final File saveFileBytes(byte[] a0, String a1, String a2) {
        return null;
    }

    public final void saveFormDraft(FormState a0) {
    }

    public final void saveLanguagePair(String a0, String a1) {
    }

    public final void saveSetting(String a0, String a1) {
    }

    public final File saveToCache(byte[] a0, String a1, String a2) {
        return null;
    }

    public final void scanQr() {
    }

    public static void scrollToBottom(ScrollView a0) {
    }

    public static ArrayList searchCompanyChats(String a0) {
        return null;
    }

    public final void searchContacts(String a0, LinearLayout a1, TextView a2, ScrollView a3, int[] a4, int a5) {
    }

    public final void searchPeople(String a0, LinearLayout a1, TextView a2, ScrollView a3, int[] a4, int a5) {
    }

    public final void selectSection(int a0) {
    }

    public static void selectSpinnerItem(Spinner a0, String a1) {
    }

    public final void selectTab(int a0) {
    }

    public static ArrayList selectedMembers(ArrayList a0) {
        return null;
    }

    public final void sendContactInvite2(String a0) {
    }

    public static void setButtonEnabled(Button a0, boolean a1) {
    }

    public final void setButtonSelected(Button a0, boolean a1) {
    }

    public final void setScreenState(int a0) {
    }

    public final void shareContactQr(Bitmap a0, String a1, String a2) {
    }

    public final void shareCurrentAccount() {
    }

    public final void shareInviteLink(ActivityCallbacks a0) {
    }

    public static String shortenText(String a0) {
        return null;
    }

    public final void showAbout() {
    }

    public final void showAccountScreen() {
    }

    public final void showAnnouncement(LaunchRequest a0) {
    }

    public final void showAppPermissions() {
    }

    public final void showBatterySettingsFallback() {
    }

    public final void showBlockDialog(ContactInvite a0) {
    }

    public final void showCallScreen() {
    }

    public final void showComposer(boolean a0) {
    }

    public final void showConfirmDialog(Runnable a0) {
    }

    public final void showContacts() {
    }

    public final void showContacts(ArrayList a0, boolean a1) {
    }

    public final void showContactsScreen() {
    }

    public final void showDataScreen() {
    }

    public final void showDialogError(AlertDialog a0, String a1) {
    }

    public final void showDownloads() {
    }

    public final void showError(AlertDialog a0, String a1) {
    }

    public final void showFeedbackDialog() {
    }

    public final void showFieldError(EditText a0, String a1) {
    }

    public final void showFormBuilder(FormState a0) {
    }

    public final void showFormEditor(LinearLayout a0, FormState a1, boolean a2) {
    }

    public final void showFormNotice(AlertDialog a0, String a1) {
    }

    public final void showFormOptions(FormState a0, AlertDialog a1) {
    }

    public final void showHelp() {
    }

    public final void showImageViewer(String a0, String a1, String a2) {
    }

    public final void showJoinRequests() {
    }

    public final void showJoinRequests(ArrayList a0, LinearLayout a1, TextView a2, ImageButton a3) {
    }

    public final void showLicenses() {
    }

    public final void showLiveEmpty(LinearLayout a0) {
    }

    public final void showMainMenu() {
    }

    public final void showModelDownloads() {
    }

    public final void showModelInfo(PeerModelInfo a0) {
    }

    public final void showMoreOptions() {
    }

    public final void showMotionLevelDialog(Runnable a0) {
    }

    public final void showNearbyDirect() {
    }

    public final void showNewCallDialog() {
    }

    public final void showNotices() {
    }

    public final void showOverview() {
    }

    public final void showPanel(int a0) {
    }

    public final void showPollDialog(FormState a0) {
    }

    public final void showPremiumDialog() {
    }

    public final void showPremiumTranslationDialog() {
    }

    public final void showPrivacyInfo() {
    }

    public final void showPrivateFollowUps() {
    }

    public final void showPrompt() {
    }

    public final void showQuestionEditor(FormState a0, int a1, boolean a2) {
    }

    public final void showQuickRepliesDialog(EditText a0) {
    }

    public final void showRichNoticeDialog() {
    }

    public final void showSavedMessages() {
    }

    public final void showScreen(ScrollView a0, Runnable a1) {
    }

    public final void showScreen(int a0) {
    }

    public final void showSelectionDialog(Runnable a0) {
    }

    public final void showSendOptions(TextView a0, EditText a1, HorizontalScrollView a2) {
    }

    public final void showSettingsDialog() {
    }

    public final void showShareDialog() {
    }

    public final void showSignInScreen() {
    }

    public final void showStatus(TextView a0, String a1) {
    }

    public final void showStatusComposer() {
    }

    public final void showStatusScreen() {
    }

    public final void showTab(int a0) {
    }

    public final void showTemplatePicker(FormState a0, AlertDialog a1) {
    }

    public final void showThemePicker(Runnable a0, int a1) {
    }

    public final void showTier(TextView a0, String a1) {
    }

    public final void showTranslateAllDialog() {
    }

    public final void showTranslationDialog() {
    }

    public final void showTranslationVoiceDialog() {
    }

    public final void showTranslationVoices() {
    }

    public final void showUsers(LinearLayout a0, ArrayList a1, String a2) {
    }

    public final void showVoiceDialog() {
    }

    public final void startCall(String a0, String a1, String a2, boolean a3) {
    }

    public final void startQrScan() {
    }

    public final void startVoiceInput() {
    }

    public final long stopRecording(boolean a0) {
        return 0;
    }

    public final void stopRingtone() {
    }

    public final void styleButton(Button a0, boolean a1) {
    }

    public final void styleTranslationBadge(TextView a0, String a1) {
    }

    public final void submitForm(String a0) {
    }

    public final void syncContacts(boolean a0) {
    }

    public final int tintForLevel(int a0) {
        return 0;
    }

    public static ContactRequest toContact(ContactInvite a0) {
        return null;
    }

    public final String translate(String a0) {
        return null;
    }

    public final String translationFailureText(String a0) {
        return null;
    }

    public final int translationTierColor(String a0) {
        return 0;
    }

    public final String translationTierLabel(String a0) {
        return null;
    }

    public final String translationUnavailableMessage(String a0) {
        return null;
    }

    public final String translatorLabel(String a0) {
        return null;
    }

    public final void updateBadges() {
    }

    public final void updateCompanyRows(ArrayList a0, LinearLayout a1, TextView a2) {
    }

    public final void updateContactName(String a0, String a1) {
    }

    public final void updateDownloadState(TextView a0, boolean a1, boolean a2, boolean a3) {
    }

    public final void updateInvitation(String a0, ContactInvite a1) {
    }

    public final void updateInvitesView(View a0) {
    }

    public final void updateManagedLabel() {
    }

    public final void updateScrollButton(ScrollView a0, ImageButton a1) {
    }

    public final void updateSearchContainer(LinearLayout a0, String a1) {
    }

    public static String validateQuestion(FormState a0, int a1) {
        return null;
    }

    public final int voiceColor(int a0) {
        return 0;
    }

    public static String joinNonBlank(String a0, String... a1) {
        return null;
    }

    public static void syncFieldIds(QuestionDraft a0, ArrayList a1) {
    }

    public static void setEnabledDimmed(View a0, boolean a1) {
    }

    public final void refreshStatuses(LinearLayout a0, ImageButton a1) {
    }

    public static ContactRequest toSessionInfo(ActionItem a0) {
        return null;
    }

    public static ContactRequest toSessionInfo(ContactInvite a0) {
        return null;
    }

    public final ScrollView buildAccessScreen() {
        return null;
    }

    public final ScrollView buildAdminPanel() {
        return null;
    }

    public final ScrollView buildCompanyAdminScreen() {
        return null;
    }

    public final ScrollView buildGeneralSettings() {
        return null;
    }

    public final ScrollView buildHomeScreen() {
        return null;
    }

    public final ScrollView buildInvitationReview() {
        return null;
    }

    public final ScrollView buildMiniAppsScreen() {
        return null;
    }

    public final ScrollView buildNotificationSettings() {
        return null;
    }

    public final ScrollView buildPrivacySettings() {
        return null;
    }

    public final ScrollView buildProfileScreen() {
        return null;
    }

    public final ScrollView buildSettingsScreen() {
        return null;
    }

    public final ScrollView buildSettingsScreen2() {
        return null;
    }

    public final ScrollView buildTranslationScreen() {
        return null;
    }

    public final void confirmMobileDataDownload(Runnable a0) {
    }

    public final void confirmMeteredDownload(Runnable a0) {
    }

    public final TextView createEmptyLabel(String a0) {
        return null;
    }

    public final ImageButton createIconButton(String a0, int a1, boolean a2) {
        return null;
    }

    public final ImageView createTintedIcon(int a0, String a1, int a2) {
        return null;
    }

    public final void openForm(String a0, String a1, boolean a2) {
    }

    public final void showBusyStatus(TextView a0, String a1) {
    }

    public final void showQuickReplyDialog(String a0, EditText a1, Runnable a2) {
    }

    public final void showScreen(View a0) {
    }

    public final void showPanel(View a0) {
    }

    public final void openScreen(View a0) {
    }

    public final void pushScreen(View a0) {
    }

    public final void refreshScreen(View a0) {
    }

    public final void showTranslationScreen(View a0) {
    }

    public final void openConversation() {
    }

    public final void openConversation(Conversation2 a0) {
    }

    public final void showTranslateDialog() {
    }

    public final void showTranslateDialog(Conversation2 a0) {
    }

    public final void updateScrollState() {
    }

    public final void updateScrollState(Conversation2 a0, LinearLayout a1, ScrollView a2) {
    }

    public final void showConversation(Conversation2 a0, boolean a1) {
    }

    public final TextView createTextView(String a0, int a1, int a2, int a3) {
        return null;
    }

    public final Drawable createRippleBackground(int a0, int a1) {
        return null;
    }

    public final void loadMembers(Conversation2 a0) {
    }

    public final void resetPendingEntry(ChatMessage a0, ChatMessage a1) {
    }

    public static boolean hasImageMime(ChatMessage a0) {
        return false;
    }

    public final void renderCompanyGroups(ArrayList a0, LinearLayout a1, TextView a2) {
    }

    public static String serializeMessages(ArrayList<ChatMessage> a0) {
        return null;
    }

    public static ScopedValue findVisibleAnchor(ArrayList<ChatMessage> a0, LinearLayout a1, ScrollView a2) {
        return null;
    }

    public final void markMessagesSeen(Conversation2 a0) {
    }

    public static String getMessagePreview(ChatMessage a0) {
        return null;
    }

    public final void requestSmartReplies(Conversation2 a0, ChatMessage a1) {
    }

    public final void translateMessage(ChatMessage a0) {
    }

    public final View buildMessageRow(ChatMessage a0) {
        return null;
    }

    public final LinearLayout.LayoutParams endAlignedLayoutParams(boolean a0) {
        return null;
    }

    public static String getStableId(ChatMessage a0) {
        return null;
    }

    public static String getMessageKey(ChatMessage a0) {
        return null;
    }

    public final void renderChatMessages(Conversation2 a0, LinearLayout a1) {
    }

    public final void showNotification(String a0, String a1, String a2, String a3, boolean a4) {
    }

    public final void retryMessage(Conversation2 a0, ChatMessage a1, boolean a2) {
    }

    public final void handleImageBytes(Conversation2 a0, byte[] a1) {
    }

    public final View createDescription(String a0, int a1, int a2, int a3) {
        return null;
    }

    public final void selectChat(Conversation2 a0, boolean a1) {
    }

    public final void sendChatAction(Conversation2 a0, JSONObject a1) {
    }

    public final void replaceFormPreview(FrameLayout a0, String a1) {
    }

    public final boolean needsInlineTranslation(Conversation2 a0) {
        return false;
    }

    public static String getSenderLabel(ChatMessage a0) {
        return null;
    }

    public final String getDeliveryError(ChatMessage a0) {
        return null;
    }

    public final HttpURLConnection openConnection2(int a0, int a1, String a2, String a3, boolean a4) {
        return null;
    }

    public final String targetLanguageOf(Conversation2 a0) {
        return null;
    }

    public final String translationOf(ChatMessage a0) {
        return null;
    }

    public final void updateInvitationBadge(View a0, boolean a1) {
    }

    public final String buildContactKey(Conversation2 a0) {
        return null;
    }

    public final Drawable createRoundedBackground(int a0, int a1, int a2, int a3) {
        return null;
    }

    public final TextView createLabel(String a0, int a1, int a2, int a3) {
        return null;
    }

    public final void showContactInvitations(ArrayList a0, boolean a1) {
    }

    public final void addQuestion(LinearLayout a0, JSONObject a1, int a2, Object a3, boolean a4, ArrayList<Object> a5, boolean a6, Object a7) {
    }

    public final void showGroupOrTopicDialog(Conversation2 a0, ChatMessage a1) {
    }

    public final void showMessage(Conversation2 a0, ChatMessage a1, boolean a2) {
    }

    public final void applyReceiptIcon(ImageView a0, ChatMessage a1) {
    }

    public final void editMessage(ChatMessage a0, String a1) {
    }

    public final void applyTranslatedIcon(ImageView a0, ChatMessage a1) {
    }

    public final String audioPathFor(ChatMessage a0) {
        return null;
    }

    public final void copyMessage(Conversation2 a0, ChatMessage a1) {
    }

    public final void deleteMessage(Conversation2 a0, ChatMessage a1) {
    }

    public final void pendingVoiceNote(Conversation2 a0, String a1) {
    }

    public final void scrollToMessage(Conversation2 a0, LinearLayout a1, ScrollView a2, int a3) {
    }

    public final void joinAudioCall(Conversation2 a0) {
    }

    public final void startAudioCall(Conversation2 a0) {
    }

    public final void joinVideoCall(Conversation2 a0) {
    }

    public final void placeCall(String a0, String a1, String a2, boolean a3) {
    }

    public final void showMemberPicker(Conversation2 a0, ArrayList<String> a1) {
    }

    public final String screenStateMessage(String a0) {
        return null;
    }

    public final void findFor(ArrayList a0, LinearLayout a1, TextView a2, ImageButton a3) {
    }

    public final void populateContactRows(Conversation2 a0, ArrayList a1, LinearLayout a2, TextView a3) {
    }

    public final String chatLanguage(Conversation2 a0) {
        return null;
    }

    public static String buildRecentContext(Conversation2 a0, Object a1) {
        return null;
    }

    public final boolean isChatVisible(Conversation2 a0) {
        return false;
    }

    public final void showConversationJoinRequests(Conversation2 a0, ArrayList a1, LinearLayout a2, TextView a3) {
    }

    public final void refreshChatView(Conversation2 a0, LinearLayout a1, ScrollView a2) {
    }

    public final String getTranslationTarget(ChatMessage a0) {
        return null;
    }

    public final String messageKey(ChatMessage a0) {
        return null;
    }

    public final void updateMessageView(TextView a0, ChatMessage a1) {
    }

    public final String lookupTranslation(ChatMessage a0) {
        return null;
    }

    public final void showContactDetails(Conversation2 a0) {
    }

    public final void showMediaGallery(Conversation2 a0) {
    }

    public final void showContactSheet(Conversation2 a0) {
    }

    public final void showGroupInfo(Conversation2 a0) {
    }

    public final void refreshConversation(Conversation2 a0) {
    }

    public final void restoreScroll(Conversation2 a0, LinearLayout a1, ScrollView a2) {
    }

    public final void refreshTranslationDownloads() {
    }

    public final void renderScreen(int a0) {
    }

    public final void applyChange(Conversation2 a0, ChatMessage a1) {
    }

    public final void showMentionSuggestions(Conversation2 a0, EditText a1, LinearLayout a2) {
    }

    public final void loadOlderMessages(Conversation2 a0, LinearLayout a1, ScrollView a2) {
    }

    public final void onMessageAction(ChatMessage a0, String a1, String a2, Runnable a3, Runnable a4, Runnable a5) {
    }

    public final void onMessagesScrolled(Conversation2 a0, LinearLayout a1, ScrollView a2) {
    }

    public final void openCompany(ApprovalRecord a0, Object a1) {
    }

    public final void sendTextMessage(Conversation2 a0, String a1, String a2, String a3, String a4, boolean a5, boolean a6, String a7, String a8, String a9, String a10, DraftSaveCallback a11) {
    }

    public final void resetTitleView(TextView a0) {
    }

    public static boolean scrollToAnchor(ArrayList<ChatMessage> a0, LinearLayout a1, ScrollView a2, ScopedValue a3) {
        return false;
    }

    public final void finishChatRender(Conversation2 a0, LinearLayout a1, ScrollView a2) {
    }

    public final void showReactionPicker(ChatMessage a0) {
    }

    public final void openAttachment(ChatMessage a0) {
    }

    public final void openMessageActions(ChatMessage a0) {
    }

    public final void updateGroupInBackground(Conversation2 a0, String a1, String a2, String a3, String a4, boolean a5) {
    }

    public final void saveGroupPhoto(Conversation2 a0, LabeledValue a1) {
    }

    public final String getTargetLanguage(Conversation2 a0) {
        return null;
    }

    public final void onScrolledToBottom(Conversation2 a0, LinearLayout a1, ScrollView a2) {
    }

    public final void followUpScroll(Conversation2 a0, LinearLayout a1, ScrollView a2) {
    }

    public final View createSwitchRow(int a0, String a1, String a2, Switch a3) {
        return null;
    }

    public final void renderConversation(Conversation2 a0, boolean a1) {
    }

    public final void showGroupDetails(Conversation2 a0, ArrayList a1) {
    }

    public final void sendText(Conversation2 a0, String a1, boolean a2) {
    }

    public final void onMessageAdded(Conversation2 a0, ChatMessage a1) {
    }

    public final void showMessageNotification(String a0, String a1, String a2, String a3, boolean a4) {
    }

    public final void showFormDialog(JSONObject a0, Runnable a1, ChatKey a2) {
    }

    public final void sendAudioMessage(Conversation2 a0, File a1, long a2, String a3, String a4) {
    }

    public final String draftText2(Conversation2 a0) {
        return null;
    }

    public final void translateMessage(ChatMessage a0, TextView a1, boolean a2, boolean a3) {
    }

    public final void openChat(Object a0) {
    }

    public final void sendVoiceNote(Conversation2 a0, File a1, long a2, String a3, String a4) {
    }

    public final void showMemberActions(Conversation2 a0, ContactRequest a1) {
    }

    public final String getBlockReason(ChatMessage a0) {
        return null;
    }

    public final void findTranslationReview(ChatMessage a0) {
    }

    public final void resetMessageDraft(TextView a0, ChatMessage a1) {
    }

    public final void appendMessage(Conversation2 a0, ChatMessage a1) {
    }

    public final void openConversationDetails(Conversation2 a0, Object a1) {
    }

    public final void handleGroupAction(Conversation2 a0) {
    }

    public final void showRequestActionDialog(Conversation2 a0, Object a1) {
    }

    public final void showRenameGroupDialog(Conversation2 a0) {
    }

    public final void showChatMenu(Conversation2 a0) {
    }

    public final void renderMessages(Conversation2 a0, LinearLayout a1, ScrollView a2) {
    }

    public final void renderMessages(LinearLayout a0) {
    }

    public final void showPhotoOptions(Conversation2 a0, boolean a1) {
    }

    public final void showCallOptionsDialog(Conversation2 a0) {
    }

    public final void showActionSheet(Conversation2 a0) {
    }

    public final boolean previewsAllowed(Conversation2 a0) {
        return false;
    }

    public static ChatMessage messageForRow(View a0, ArrayList<ChatMessage> a1, int a2) {
        return null;
    }

    public final String previewTargetFor(ChatMessage a0) {
        return null;
    }

    public static String previewKey(ChatMessage a0, String a1) {
        return null;
    }

    public static String previewViewKey(ChatMessage a0) {
        return null;
    }

    public final void bindPreview(ChatMessage a0, TextView a1, boolean a2, boolean a3) {
    }

    public final void showProfileDialog(Conversation2 a0, String a1, boolean a2) {
    }

    public static boolean isPhotoMessage(ChatMessage a0) {
        return false;
    }

    public final String getExtraText(ChatMessage a0) {
        return null;
    }

    public final void loadExtraText(TextView a0, ChatMessage a1) {
    }

    public static String previewText(ChatMessage a0) {
        return null;
    }

    public final String getPeerUsername(Conversation2 a0) {
        return null;
    }

    public final void refreshConversation(Conversation2 a0, boolean a1) {
    }

    public final View createSectionRow(int a0, String a1, String a2) {
        return null;
    }

    public final void openProfile(String a0, boolean a1) {
    }

    public final void showPhotoViewer(ChatMessage a0) {
    }

    public final String hasNetwork(ChatMessage a0) {
        return null;
    }

    public final void resetPendingEntry(ChatMessage a0, Runnable a1) {
    }

    public final void openSavedFile(File a0, ChatMessage a1) {
    }

    public final void openConversationItem(Conversation2 a0, JSONObject a1) {
    }

    public final void updateProfile(String a0, String a1, String a2, String a3, String a4, String a5, boolean a6) {
    }

    public final void showPeopleResults(ArrayList a0, ArrayList a1, LinearLayout a2, TextView a3) {
    }

    public final View buildCallItem(CallEvent a0) {
        return null;
    }

    public final void showIncomingCall(CallEvent a0) {
    }

    public final void showMessageActions(ChatMessage a0) {
    }

    public final void showMessageInfo(ChatMessage a0) {
    }

    public final void showForwardDialog(ChatMessage a0, Object a1) {
    }

    public final void onContactSelected(Conversation2 a0, Contact a1) {
    }

    public final Conversation2 findMemberFor(CallEvent a0) {
        return null;
    }

    public final void openContactChat(ContactEntry a0) {
    }

    public final View createOpenRow(int a0, int a1, String a2, String a3, View.OnClickListener a4) {
        return null;
    }

    public final boolean needsPreview(ChatMessage a0) {
        return false;
    }

    public final String previewFor(ChatMessage a0) {
        return null;
    }

    public final String getTranslatedText(ChatMessage a0) {
        return null;
    }

    public final String getTranslationLanguage(ChatMessage a0) {
        return null;
    }

    public final void copyToClipboard(String a0, String a1) {
    }

    public final void speakText(String a0, String a1) {
    }

    public final void openConversation(Conversation2 a0, boolean a1) {
    }

    public final void updateMessageFlag(ChatMessage a0, String a1, String a2, Runnable a3, DialogResult a4, DialogResult a5) {
    }

    public final void performMessageAction(ChatMessage a0, String a1, String a2, Runnable a3, Runnable a4, DialogResult a5) {
    }

}
