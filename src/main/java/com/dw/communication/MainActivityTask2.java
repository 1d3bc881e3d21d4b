/*
 * Runs one of many MainActivity actions, chosen by the integer given to the constructor, so a
 * single Runnable class can serve as the posted task or callback for each of them. Most cases
 * forward to one MainActivity method. A few build dialogs inline, check runtime permissions, or
 * create the session's service objects. Values outside 0 to 28 take the default branch, which
 * performs the initialization guarded by pendingRefresh. Every case reads and writes activity
 * fields and many touch views or Toasts, so it must run on the main thread, and its effect depends
 * on the field values at the moment it runs.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.bridge.DialogHelper;
import app.remote.BackendClient;

import java.util.ArrayList;

public final class MainActivityTask2 implements Runnable {
    public final int action;
    public final MainActivity activity;

    /**
     * action is stored without a range check; any unlisted value runs the default initialization.
     */
    public MainActivityTask2(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity statusIndex;
        switch (this.action) {
            default:
                {
                    statusIndex = this.activity;
                    // pendingRefresh is set to true only after all the objects below exist, and
                    // this check stops a later run from rebuilding them. The branch is also
                    // skipped for an activity that is finishing or destroyed.
                    if (!statusIndex.pendingRefresh && !statusIndex.isFinishing() && !statusIndex.isDestroyed()) {
                        statusIndex.session2 = new BackendClient(statusIndex.session);
                        statusIndex.backupManager = new AppUpdateManager(statusIndex);
                        // obtain reads session2 from the field, so the client has to be assigned
                        // on the line above first. The returned entry supplies four components
                        // that are copied into activity fields.
                        statusIndex.cacheStore = SessionPool.obtain(statusIndex, statusIndex.session, statusIndex.session2);
                        SessionComponents components = statusIndex.cacheStore.entry;
                        statusIndex.translationManager = components.connection;
                        statusIndex.chatController = components.cache;
                        statusIndex.chatCache = components.clock;
                        statusIndex.documentImporter = components.logger;
                        // When the translation manager reports that the saved engine tier is
                        // unavailable, the saved mode is replaced with "automatic".
                        if (!statusIndex.translationManager.isTierAvailable(statusIndex.session.getTranslationEngineMode())) {
                            statusIndex.session.setTranslationEngineMode("automatic");
                        }
                        statusIndex.api = new AppStore(statusIndex, false);
                        // CallService takes translationManager and api, so both must be assigned
                        // before this line.
                        statusIndex.callService = new CallService(statusIndex, statusIndex.translationManager, statusIndex.api);
                        statusIndex.mediaPlayerHolder = new EngineHealthStore(statusIndex, 4);
                        statusIndex.callController2 = new SecureStore(statusIndex);
                        statusIndex.pendingRefresh = true;
                        Context applicationContext = statusIndex.getApplicationContext();
                        // The preload thread is given the application context rather than the
                        // activity.
                        Thread preloadThread = new Thread(new ServiceTaskRunnable(applicationContext, 9), "jatayu-preload");
                        preloadThread.start();
                        // Routing happens only if actionsEnabled is already true; otherwise this
                        // run ends once setup is done.
                        if (statusIndex.actionsEnabled) {
                            statusIndex.routeAfterLaunch();
                        }
                    }

                    return;
                }
            case 0:
                {
                    statusIndex = this.activity;
                    // The mention count is always cleared, but the tab bar is rebuilt only once
                    // rootLayout exists. Before the UI is built, this case does nothing else.
                    statusIndex.mentionCount = 0;
                    if (statusIndex.rootLayout != null) {
                        statusIndex.buildTabBar();
                    }

                    return;
                }
            case 1:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    statusIndex.syncContacts(true);
                    return;
                }
            case 2:
                {
                    this.activity.findConversation();
                    return;
                }
            case 3:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    statusIndex.loadConversation();
                    return;
                }
            case 4:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    // 1 is Toast.LENGTH_LONG.
                    Toast.makeText(statusIndex, "Could not read that photo.", 1).show();
                    return;
                }
            case 5:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    statusIndex.selectTab(6);
                    return;
                }
            case 6:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    LinearLayout layout = statusIndex.createVerticalLayout();
                    layout.setPadding(statusIndex.dpToPx(14), statusIndex.dpToPx(10), statusIndex.dpToPx(14), statusIndex.dpToPx(8));
                    EditText searchField = new EditText(statusIndex);
                    searchField.setHint(statusIndex.localize("Search people, chats and messages"));
                    searchField.setSingleLine(true);
                    searchField.setTextColor(statusIndex.textColor);
                    searchField.setHintTextColor(statusIndex.mutedColor);
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the field spans the width at
                    // its natural height.
                    layout.addView(searchField, new LinearLayout.LayoutParams(-1, -2));
                    LinearLayout results = statusIndex.createVerticalLayout();
                    ScrollView scroll = new ScrollView(statusIndex);
                    scroll.addView(results);
                    // The results list scrolls inside a fixed area 380 dp high.
                    layout.addView(scroll, new LinearLayout.LayoutParams(-1, statusIndex.dpToPx(380)));
                    Dialog dialog = DialogHelper.buildDialog(statusIndex, "Search everything", new AlertDialog.Builder(statusIndex), layout)
                            .setNegativeButton(statusIndex.localize("Close"), null).create();
                    // remoteResults starts empty and is passed both to the filter and to the
                    // background search task, so both work on the same list.
                    ArrayList remoteResults = new ArrayList<>();
                    ChatListAdapter filter = new ChatListAdapter(statusIndex, results, searchField, remoteResults, dialog, 13);
                    MainActivity.addTextWatcher(searchField, filter);
                    // Running the filter once before the dialog appears fills the results for the
                    // empty query.
                    filter.run();
                    dialog.show();
                    Session session = statusIndex.activeSession;
                    // The background search thread starts only for a signed-in active session
                    // while the client reports it is online. Otherwise no thread is started.
                    if (session != null && session.signedIn && statusIndex.session2.isOnline()) {
                        Session current = statusIndex.activeSession;
                        new Thread(new ChatListAdapter(statusIndex, current, dialog, remoteResults, filter, 14), "dw-global-search").start();
                    }

                    return;
                }
            case 7:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    statusIndex.showContacts(ListTab.PEOPLE);
                    return;
                }
            case 8:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    statusIndex.pickImageSource(new MainActivityDeferredTask(statusIndex, 23));
                    return;
                }
            case 9:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    statusIndex.selectTab(3);
                    return;
                }
            case 10:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    statusIndex.showCallScreen();
                    return;
                }
            case 11:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    statusIndex.selectTab(3);
                    return;
                }
            case 12:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    statusIndex.reportFocusedConversation();
                    return;
                }
            case 13:
                {
                    statusIndex = this.activity;
                    statusIndex.activeChatId = null;
                    // activeChatId is cleared before resolveChat runs, exactly as in cases 14 and
                    // 28.
                    statusIndex.openConversation(statusIndex.resolveChat());
                    return;
                }
            case 14:
                {
                    statusIndex = this.activity;
                    statusIndex.activeChatId = null;
                    statusIndex.openConversation(statusIndex.resolveChat());
                    return;
                }
            case 15:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    // Unlike cases 13, 14 and 28, activeChatId is left as it is, so resolveChat
                    // sees any id already set.
                    statusIndex.openConversation(statusIndex.resolveChat());
                    return;
                }
            case 16:
                {
                    statusIndex = this.activity;
                    // When session.isSupabase() is true, this case just shows the people list. The
                    // search dialog below is only for other sessions, and only when signed in.
                    if (statusIndex.session.isSupabase()) {
                        statusIndex.showContacts(ListTab.PEOPLE);
                    } else {
                        Session session = statusIndex.activeSession;
                        if (session != null && session.signedIn) {
                            LinearLayout layout = statusIndex.createVerticalLayout();
                            layout.setPadding(statusIndex.dpToPx(18), statusIndex.dpToPx(6), statusIndex.dpToPx(18), statusIndex.dpToPx(8));
                            TextView searchField = statusIndex.createSearchField("Nickname, email, phone, name or area");
                            layout.addView(searchField);
                            TextView hint = statusIndex.createLabel(statusIndex.localize("Type a name, email, or nickname"), 13, statusIndex.mutedColor, 0);
                            hint.setPadding(statusIndex.dpToPx(4), 0, statusIndex.dpToPx(4), statusIndex.dpToPx(8));
                            layout.addView(hint);
                            LinearLayout results = statusIndex.createVerticalLayout();
                            ScrollView scroll = new ScrollView(statusIndex);
                            scroll.addView(results);
                            layout.addView(scroll, new LinearLayout.LayoutParams(-1, statusIndex.dpToPx(360)));
                            Dialog dialog = DialogHelper.buildDialog(statusIndex, "Find people", new AlertDialog.Builder(statusIndex), layout)
                                    .setNegativeButton(statusIndex.localize("Close"), null).create();
                            Handler handler = new Handler(Looper.getMainLooper());
                            // generation and pending are one-element arrays so that several
                            // objects can share changeable values. generation goes to the search
                            // task and the dismiss listener; pending goes to the text watcher and
                            // the dismiss listener, both of which also get the main-looper
                            // handler.
                            int[] generation = {0};
                            Runnable[] pending = {null};
                            ActivityTask search = new ActivityTask(statusIndex, searchField, results, hint, dialog, generation, 10);
                            searchField.addTextChangedListener(new DebouncedTextWatcher(pending, handler, search, 0));
                            dialog.setOnDismissListener(new DismissListener(generation, pending, handler, 2));
                            dialog.show();
                            // The first search runs right after show, with the field still empty.
                            search.run();
                        } else {
                            // 0 is Toast.LENGTH_SHORT.
                            Toast.makeText(statusIndex, "Sign in to see DW users.", 0).show();
                        }
                    }

                    return;
                }
            case 17:
                {
                    statusIndex = this.activity;
                    Session session = statusIndex.activeSession;
                    if (session != null && session.signedIn) {
                        EditText input = statusIndex.createTextInput("Email or @nickname");
                        input.setSingleLine(true);
                        // plain text without suggestions
                        input.setInputType(524289);
                        int padding = statusIndex.dpToPx(18);
                        LinearLayout layout = statusIndex.createVerticalLayout();
                        layout.setPadding(padding, statusIndex.dpToPx(8), padding, 0);
                        // The input spans the full width at a fixed height of 52 dp.
                        layout.addView(input, new LinearLayout.LayoutParams(-1, statusIndex.dpToPx(52)));
                        // The Invite listener reads the input when it is clicked. Cancel has a
                        // null listener, so it only closes the dialog.
                        DialogHelper.buildDialog(statusIndex, "Find contact", new AlertDialog.Builder(statusIndex), layout)
                                .setPositiveButton(statusIndex.localize("Invite"), new EditTextDialogListener(statusIndex, input, 0))
                                .setNegativeButton(statusIndex.localize("Cancel"), null).show();
                    } else {
                        Toast.makeText(statusIndex, "Sign in to find contacts.", 0).show();
                    }

                    return;
                }
            case 18:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    statusIndex.findDeviceContacts();
                    return;
                }
            case 19:
                {
                    this.activity.syncContacts(false);
                    return;
                }
            case 20:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    statusIndex.openPinnedMessages();
                    return;
                }
            case 21:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    ArrayList missing = new ArrayList<>();
                    // From API 31 the three Bluetooth runtime permissions are checked; earlier
                    // versions check only fine location. checkSelfPermission returns 0 when a
                    // permission is granted, so each nonzero result adds that permission to
                    // missing.
                    if (Build.VERSION.SDK_INT >= 31) {
                        if (statusIndex.checkSelfPermission("android.permission.BLUETOOTH_SCAN") != 0) {
                            missing.add("android.permission.BLUETOOTH_SCAN");
                        }

                        if (statusIndex.checkSelfPermission("android.permission.BLUETOOTH_ADVERTISE") != 0) {
                            missing.add("android.permission.BLUETOOTH_ADVERTISE");
                        }

                        if (statusIndex.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0) {
                            missing.add("android.permission.BLUETOOTH_CONNECT");
                        }
                    } else if (statusIndex.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
                        missing.add("android.permission.ACCESS_FINE_LOCATION");
                    }

                    if (!missing.isEmpty()) {
                        // The deferred task is stored in packLoader before the request is made,
                        // because the permission answer comes back later and asynchronously. When
                        // nothing is missing, the nearby screen opens right away.
                        statusIndex.packLoader = new MainActivityDeferredTask(statusIndex, 19);
                        statusIndex.requestPermissions((String[]) missing.toArray(new String[0]), 4128);
                    } else {
                        statusIndex.showNearbyDirect();
                    }

                    return;
                }
            case 22:
                {
                    this.activity.lockApp();
                    return;
                }
            case 23:
                {
                    statusIndex = this.activity;
                    // Acts only while previewsPaused is true and the activity has window focus and
                    // is not finishing or destroyed; otherwise the run does nothing.
                    if (MainActivity.previewsPaused) {
                        if (statusIndex.hasWindowFocus() && !statusIndex.isFinishing() && !statusIndex.isDestroyed()) {
                            statusIndex.reportFocusedConversation();
                            statusIndex.updateInvitationBadge(statusIndex.anchorView, true);
                        }
                    }

                    return;
                }
            case 24:
                {
                    statusIndex = this.activity;
                    // Renders from whatever messageList holds at the moment this runs.
                    statusIndex.renderMessages(statusIndex.messageList);
                    return;
                }
            case 25:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    // Cases 25 and 26 differ only in the channel string passed to
                    // ActivityCallbacks.
                    statusIndex.shareInviteLink(new ActivityCallbacks(statusIndex, "sms"));
                    return;
                }
            case 26:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    statusIndex.shareInviteLink(new ActivityCallbacks(statusIndex, "whatsapp"));
                    return;
                }
            case 27:
                {
                    statusIndex = this.activity;
                    boolean paused = MainActivity.previewsPaused;
                    statusIndex.scanQr();
                    return;
                }
            case 28:
                {
                    statusIndex = this.activity;
                    statusIndex.activeChatId = null;
                    statusIndex.openConversation(statusIndex.resolveChat());
                    return;
                }
        }
    }
}
