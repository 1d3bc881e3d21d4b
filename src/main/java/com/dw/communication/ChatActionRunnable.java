/*
 * Runs one chat-level operation for a single conversation on the main activity, picked by an
 * integer action code fixed at construction. Most codes only hand off to activity methods or build
 * dialogs, sheets and menus. Codes 20 to 23 change a conversation flag, save the group cache and
 * refresh the list. Code 24 builds a catch-up summary of mentions and action requests. The default
 * code inserts or closes an in-chat search panel. Codes 6 and 12 block on network I/O, which
 * Android forbids on the main thread, while the view-building codes must run on it.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.bridge.TaskRunner;
import util.StringFormatter;
import org.json.JSONArray;
import org.json.JSONObject;
import app.remote.BackendClient;

/**
 * Carries the activity, the conversation and the action code, and only dispatches on them in run.
 */
public final class ChatActionRunnable implements Runnable {
	/**
	 * Picks the branch in run: every value from 0 to 28 has its own case, and any other value
	 * falls through to default, which opens or closes the search panel.
	 */
	public final int action;
	public final MainActivity activity;
	public final Conversation2 conversation;

	/**
	 * The third argument becomes the action code; nothing is checked here, so a null conversation
	 * only fails in the branches that read it.
	 */
	public ChatActionRunnable(MainActivity activity, Conversation2 conversation, int n) {
		this.action = n;
		this.activity = activity;
		this.conversation = conversation;
	}

	@Override
	public final void run() {
		final int ordinal = this.action;
		// Used only by case 24, where it becomes 1 when action requests may be loaded for the
		// conversation.
		int n = 0;
		final MainActivity activity = this.activity;
		final Conversation2 conversation = this.conversation;
		switch (ordinal) {
			case 2: {
				// The callback is stored on the activity before either path below, so it is in
				// place whether the camera opens now or only after the permission result.
				activity.downloader = new ModelDataCallback(activity, conversation, 3);
				// A return of 0 is PERMISSION_GRANTED; otherwise the permission is requested with
				// code 4191 and the camera is not opened here.
				if (activity.checkSelfPermission("android.permission.CAMERA") != 0) {
					activity.requestPermissions(new String[] { "android.permission.CAMERA" }, 4191);
				}
				else {
					activity.openCamera();
				}
				break;
			}
			case 3: {
				activity.downloader = new ModelDataCallback(activity, conversation, 4);
				// Asks for any image through a system chooser; the result comes back under request
				// code 4121.
				final Intent intent = new Intent("android.intent.action.GET_CONTENT");
				intent.setType("image/*");
				final MainActivity mainActivity = activity;
				mainActivity.startActivityForResult(Intent.createChooser(intent, mainActivity.localize("Choose photo")), 4121);
				break;
			}
			case 4: {
				// Removal happens only through the positive button's listener (code 1); the null
				// negative listener just dismisses the dialog.
				new AlertDialog.Builder(activity).setMessage(activity.localize("Remove the group photo for everyone?")).setPositiveButton(activity.localize("Remove"), new DialogActionListener(activity, conversation, 1)).setNegativeButton(activity.localize("Cancel"), null).show();
				break;
			}
			case 19: {
				activity.showTranslateDialog(conversation);
				break;
			}
			case 18: {
				// Rebinding attachments is skipped unless this conversation is the one open on
				// screen.
				if (activity.currentChat == conversation) {
					final ChatListAdapter attachmentBinder = activity.attachmentBinder;
					if (attachmentBinder != null) {
						attachmentBinder.run();
					}
				}
				break;
			}
			case 17: {
				final Session userSession = activity.userSession;
				// A join link needs a remote user session, a Supabase backend and a non-null
				// conversation; any other state shows the sign-in toast instead.
				if (userSession != null && userSession.remote && activity.session.isSupabase() && conversation != null) {
					Toast.makeText(activity, activity.localize("Creating join link..."), 0).show();
					// The link is made on its own daemon thread, so the work is off the caller's
					// thread and does not hold the JVM open.
					final Thread thread = new Thread(new JoinLinkRunnable(activity, userSession, conversation), "eagle-call-link");
					thread.setDaemon(true);
					thread.start();
				}
				else {
					StringFormatter.showToast(activity, "Sign in to a supported group to share call links.", activity, 1);
				}
				break;
			}
			case 16: {
				activity.startCall(conversation.title, "video", conversation.id, false);
				break;
			}
			case 15: {
				activity.showContactDetails(conversation);
				break;
			}
			case 14: {
				activity.showMediaGallery(conversation);
				break;
			}
			case 13: {
				activity.showContactSheet(conversation);
				break;
			}
			case 12: {
				// Follows the relay's event stream for this chat until cancelled, reconnecting after a pause.
				while (!activity.cancelFlag.get()) {
					// Session, user and backend are read again on every pass, so each reconnect
					// uses whatever values the activity holds at that moment.
					final BackendClient session2 = activity.session2;
					final String id = conversation.id;
					final Session userSession2 = activity.userSession;
					final AtomicBoolean cancelFlag = activity.cancelFlag;
					final SecureStore messageListener = new SecureStore(activity, conversation);
					final BackendClient config = (BackendClient) session2.context;
					// With no relay URL nothing is opened, and the loop only sleeps 5 seconds and
					// checks again.
					if (session2.hasRelayUrl()) {
						HttpURLConnection httpURLConnection = null;
						try {
							final StringBuilder sb2 = new StringBuilder();
							sb2.append(config.getRelayUrl());
							sb2.append("/events?conversationId=");
							sb2.append(BackendClient.encodeComponent(id));
							httpURLConnection = (HttpURLConnection)new URL(sb2.toString()).openConnection();
							// The connect timeout is 12 seconds, and a read timeout of 0 waits
							// forever, so an idle stream stays open. The cancel flag is checked
							// only between lines, so a read that is blocked is not interrupted by
							// it.
							httpURLConnection.setConnectTimeout(12000);
							httpURLConnection.setReadTimeout(0);
							httpURLConnection.setRequestMethod("GET");
							httpURLConnection.setRequestProperty("Accept", "text/event-stream");
							// The relay token header is sent only when non-empty, and the session
							// token only after trimming, when one exists.
							if (!config.getRelayToken().isEmpty()) {
								httpURLConnection.setRequestProperty("X-DW-Relay-Token", config.getRelayToken());
							}
							if (userSession2 != null && userSession2.sessionToken != null && !userSession2.sessionToken.trim().isEmpty()) {
								httpURLConnection.setRequestProperty("X-Parse-Session-Token", userSession2.sessionToken.trim());
							}
							final int responseCode = httpURLConnection.getResponseCode();
							// A non-2xx reply is never read; control goes to disconnect and then
							// to the 5-second pause before retrying.
							if (responseCode >= 200 && responseCode < 300) {
								try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), StandardCharsets.UTF_8))) {
									final StringBuilder sb3 = new StringBuilder();
									// Holds the type of the event being read, which is "message"
									// unless an event: line names another one.
									String s = "message";
									while (!cancelFlag.get()) {
										final String line = bufferedReader.readLine();
										if (line == null) {
											break;
										}
										if (line.isEmpty()) {
											// A blank line ends one event.
											if ("message".equals(s) && sb3.length() > 0) {
												final ChatMessage message = session2.parseMessage2(new JSONObject(sb3.toString()), userSession2, 0);
												final MainActivity mainActivity5 = (MainActivity)messageListener.owner;
												final Conversation2 conversation2 = (Conversation2)messageListener.storage;
												// The parsed message is handed to the UI thread
												// through a task with code 19, built with the
												// listener and its stored conversation.
												mainActivity5.runOnUiThread(new TaggedTask(messageListener, conversation2, message, 19));
											}
											// Buffer and type are reset after every blank line, so
											// one event's data never leaks into the next.
											sb3.setLength(0);
											s = "message";
										}
										else if (line.startsWith("event:")) {
											// For example, "event: message" gives "message" after
											// the first six characters are cut and the rest
											// trimmed.
											s = line.substring(6).trim();
										}
										else if (line.startsWith("data:")) {
											// Several data lines join with a newline, each
											// trimmed, so "data: {\"a\":" followed by "data: 1}"
											// builds "{\"a\":\n1}".
											if (sb3.length() > 0) {
												sb3.append('\n');
											}
											sb3.append(line.substring(5).trim());
										}
									}
								}
							}
						}
						catch (Exception ex) {
							// Any failure ends this connection, including a malformed event
							// payload, since parsing is inside the same try; the loop then pauses
							// and reconnects.
							if (!cancelFlag.get()) {
								ex.getMessage();
							}
						}
						finally {
							if (httpURLConnection != null) {
								httpURLConnection.disconnect();
							}
						}
					}
					// After cancelling, the pause is skipped, and the while test then ends the
					// loop.
					if (activity.cancelFlag.get()) {
						continue;
					}
					try {
						Thread.sleep(5000L);
					}
					catch (InterruptedException e) {
						// The interrupt status is set again so callers can still see it, and the
						// loop stops.
						Thread.currentThread().interrupt();
						break;
					}
				}
				break;
			}
			case 11: {
				activity.showConversation(conversation, false);
				break;
			}
			case 10: {
				activity.startCall(conversation.title, "video", conversation.id, false);
				break;
			}
			case 9: {
				activity.startCall(conversation.title, "voice", conversation.id, false);
				break;
			}
			case 8: {
				activity.showConversation(conversation, false);
				break;
			}
			case 7: {
				activity.showConversation(conversation, false);
				break;
			}
			case 28: {
				// Deleting happens only through the positive button's listener (code 2).
				new AlertDialog.Builder(activity).setTitle(activity.localize("Delete local chat?")).setMessage(activity.localize("Messages saved only on this phone will be removed.")).setNegativeButton(activity.localize("Cancel"), null).setPositiveButton(activity.localize("Delete"), new DialogActionListener(activity, conversation, 2)).show();
				break;
			}
			case 27: {
				final EditText inputField = activity.inputField;
				final TextView titleView = activity.titleView;
				final ThemeCallback platformCallback = new ThemeCallback(activity, 1);
				final MainActivity mainActivity2 = activity;
				final BackendClient session3 = mainActivity2.session;
				final String translationLanguage;
				// With no session, the AI sheet gets "English" as its translation language.
				if (session3 == null) {
					translationLanguage = "English";
				}
				else {
					translationLanguage = session3.getTranslationLanguage();
				}
				ChatUtils.showAiSheet(mainActivity2, conversation, inputField, titleView, platformCallback, translationLanguage);
				break;
			}
			case 26: {
				if (conversation != null) {
					final ArrayList list = new ArrayList();
					final String id2 = conversation.id;
					// Only a stored theme that is still known counts as selected.
					String s2;
					if (id2 == null || id2.isEmpty() || ChatThemes.findTheme(s2 = activity.getSharedPreferences("eagle_chat_theme", 0).getString(id2, "")) == null) {
						s2 = "";
					}
					// "Match app" is marked selected when no valid theme is stored for this chat.
					final String label = activity.localize(s2.isEmpty() ? "Match app (selected)" : "Match app");
					// The first item resets the look through code 10, and each theme after it is
					// applied through a task with code 5.
					list.add(new ActionItem(R.drawable.ic_dw_check, new MenuActionRunnable(activity, conversation, 10), label));
					final Iterator<ChatTheme> iterator = ChatThemes.themes.iterator();
					while (iterator.hasNext()) {
						final ChatTheme chatTheme = iterator.next();
						// A theme whose id equals the stored one is labelled, for example, "Dark
						// (selected)".
						final String label2 = chatTheme.label.concat(chatTheme.id.equals(s2) ? " (selected)" : "");
						list.add(new ActionItem(R.drawable.ic_dw_chats, new TaggedTask(activity, conversation, chatTheme, 5), label2));
					}
					AppPrefs.buildMessageActionsDialog(activity, activity.localize("Chat look"), activity.localize("This chat only. The rest of the app keeps its own theme."), list);
				}
				break;
			}
			case 25: {
				activity.showGroupInfo(conversation);
				break;
			}
			case 24: {
				final Session userSession3 = activity.userSession;
				final BackendClient session4 = activity.session2;
				// The key and URL are captured now and passed to the still-current check, so the
				// dialog can compare them with later state.
				final String computeConversationKey = activity.computeConversationKey();
				final String resolveSupabaseUrl = activity.session.resolveSupabaseUrl();
				ChatHistoryWindow messageCache;
				// The open window is reused only for this same chat when the cached key and id
				// still match; otherwise a fresh window is built from the messages and unread
				// count.
				if (activity.currentChat == conversation && activity.messageCache != null && computeConversationKey.equals(activity.filterText) && conversation.id.equals(activity.draftText)) {
					messageCache = activity.messageCache;
				}
				else {
					messageCache = new ChatHistoryWindow(conversation.messages, conversation.unreadCount);
				}
				String userId;
				if (userSession3 == null) {
					userId = "";
				}
				else {
					userId = userSession3.objectId;
				}
				boolean b;
				if ("Group".equalsIgnoreCase(conversation.type)) {
					b = true;
				}
				else {
					b = false;
				}
				// Requests are enabled only outside preview mode, only for groups, and only when
				// the backend and session checks pass.
				if (!activity.previewMode && b && JsonUtils.canShowActionRequests(session4.isBackendConfigured(), activity.session.isSupabase(), userSession3 != null && userSession3.remote, userSession3 != null && userSession3.signedIn, (userSession3 == null) ? "" : userSession3.sessionToken)) {
					n = 1;
				}
				final Conversation2 currentChat = activity.currentChat;
				final String title = conversation.title;
				final ArrayList messages = conversation.messages;
				// Collects mentions of the user and action requests among the recent messages in the window.
				final CatchUpSummary summary = new CatchUpSummary();
				final ArrayList requests = (ArrayList)summary.requests;
				final ArrayList mentions = summary.mentions;
				final Set messageKeys = messageCache.uniqueMessages;
				summary.truncated = messageCache.truncated;
				// A user id that is not a UUID, including the empty one when signed out, turns
				// mention search off.
				summary.mentionsDisabled = !StreamUtils.isUuid(userId);
				final HashSet<String> seen = new HashSet<String>();
				// At most the last 500 messages are scanned, newest first; with 1200 messages the
				// index runs from 1199 down to 700.
				final int first = Math.max(0, messages.size() - 500);
				for (int index = messages.size() - 1; index >= first; index--) {
					final ChatMessage message = (ChatMessage)messages.get(index);
					final String key = AppPrefs.bestSenderName(message);
					// Messages outside the window are passed over, and a key already seen counts
					// only once.
					if (!messageKeys.contains(key) || !seen.add(key)) {
						continue;
					}
					// Hidden or deleted messages in the window are counted as skipped and never
					// listed.
					if (!AppPrefs.isVisibleMessage(message) || message.deleted) {
						summary.skippedCount++;
						continue;
					}
					final CatchUpEntry entry = new CatchUpEntry(key, message.body, message.sender, message.time);
					if (!summary.mentionsDisabled) {
						final String entities = message.entities;
						// Entity lists longer than 32768 characters are ignored, and only the
						// first 64 entities are read.
						if (entities != null && entities.length() <= 32768 && message.body != null) {
							boolean mentioned = false;
							try {
								final JSONArray array = new JSONArray(entities);
								for (int k = 0; k < Math.min(64, array.length()); k++) {
									final JSONObject entity = array.optJSONObject(k);
									if (entity != null && "mention".equals(entity.optString("type"))) {
										final int mentionStart = entity.optInt("start", -1);
										final int mentionEnd = entity.optInt("end", -1);
										// A mention counts only when its range is non-empty and
										// lies inside the body.
										if (mentionStart >= 0 && mentionEnd > mentionStart && mentionEnd <= message.body.length()) {
											final String href = entity.optString("href");
											String profileId = "";
											// The text after the 16-character profile prefix must
											// be a UUID; otherwise the profile id stays empty.
											if (href != null && href.startsWith("eagle://profile/")) {
												final String candidate = href.substring(16);
												if (StreamUtils.isUuid(candidate)) {
													profileId = candidate;
												}
											}
											// userId is a UUID here, so an empty profile id can
											// never match it.
											if (userId.equals(profileId)) {
												mentioned = true;
												break;
											}
										}
									}
								}
							}
							catch (Exception ex2) {
								// Unparsable entities mean the message is not treated as a
								// mention.
								mentioned = false;
							}
							if (mentioned) {
								// Each list holds at most 40 entries; any more only set the
								// truncated flag.
								if (mentions.size() < 40) {
									mentions.add(entry);
								}
								else {
									summary.truncated = true;
								}
							}
						}
					}
					final String actionRequest = message.actionRequest;
					if (actionRequest != null && !actionRequest.trim().isEmpty()) {
						if (requests.size() < 40) {
							requests.add(entry);
						}
						else {
							summary.truncated = true;
						}
					}
				}
				// Window keys never met in the scan are added to the skipped count: a window of 30
				// keys with 25 seen and 3 already skipped gives 5 + 3 = 8.
				summary.skippedCount = messageKeys.size() - seen.size() + summary.skippedCount;
				// Empty when requests are enabled; otherwise the text says why, which depends on
				// whether the chat is a group.
				final String s3 = n != 0 ? "" : b ? "Action requests unavailable for this connection." : "Action requests are available in groups only.";
				BoundTaskCallback requestsCallback = null;
				if (n != 0) {
					requestsCallback = new BoundTaskCallback(session4, conversation, userSession3);
				}
				final CatchUpDialog catchUpDialog = new CatchUpDialog(activity, title, messageCache, summary, userId, s3, requestsCallback, new ConversationStillCurrent(activity, userSession3, session4, computeConversationKey, resolveSupabaseUrl, currentChat, 2), new ResultConsumer3(activity, conversation, 0), new MenuActionRunnable(activity, conversation, 9), new StringTranslateFunction(activity));
				final Activity owner = catchUpDialog.activity;
				// The dialog's lifecycle callbacks are registered on the Application, so it is
				// told about activity lifecycle events.
				owner.getApplication().registerActivityLifecycleCallbacks(catchUpDialog.lifecycleCallbacks);
				final Dialog dialog = catchUpDialog.dialog;
				dialog.show();
				if (dialog.getWindow() != null) {
					// Sized after show: full width (-1) and 80% of the screen height, so 2000
					// pixels gives 1600.
					dialog.getWindow().setLayout(-1, (int)(owner.getResources().getDisplayMetrics().heightPixels * 0.8));
				}
				// Requests are loaded only when case 24 built a callback for them.
				if (catchUpDialog.requestsCallback != null) {
					catchUpDialog.loadRequests();
				}
				break;
			}
			case 23: {
				// Archive, mute, unread and pin all follow the same pattern: change the flag, save
				// the group cache, then redraw the list.
				conversation.archived = !conversation.archived;
				activity.chatStore.updateConversationCache(activity.groups);
				activity.refreshChatList(0);
				break;
			}
			case 22: {
				conversation.muted = !conversation.muted;
				activity.chatStore.updateConversationCache(activity.groups);
				activity.refreshChatList(0);
				break;
			}
			case 21: {
				// Marks the chat unread without losing a higher count: 0 becomes 1, and 5 stays 5.
				conversation.unreadCount = Math.max(conversation.unreadCount, 1);
				activity.chatStore.updateConversationCache(activity.groups);
				activity.refreshChatList(0);
				break;
			}
			case 20: {
				conversation.pinned = !conversation.pinned;
				activity.chatStore.updateConversationCache(activity.groups);
				activity.refreshChatList(0);
				break;
			}
			case 6: {
				final BackendClient session5 = activity.session2;
				final String id3 = conversation.id;
				final Session userSession4 = activity.userSession;
				final BackendClient config = (BackendClient) session5.context;
				// Read state is sent only with a configured backend, a signed-in session, and a
				// non-blank token and conversation id.
				if (session5.isBackendConfigured() && userSession4 != null) {
					final String sessionToken = userSession4.sessionToken;
					if (sessionToken != null && !sessionToken.trim().isEmpty() && id3 != null && !id3.trim().isEmpty()) {
						try {
							final JSONObject jsonObject = new JSONObject();
							final JSONObject requestJson;
							// Supabase uses the cloud function with conversation_key; any other
							// backend gets a POST to /functions/markConversationRead with
							// conversationId.
							if (config.isSupabase()) {
								jsonObject.put("conversation_key", id3.trim());
								requestJson = session5.invokeCloudFunction(userSession4, "dw_mark_conversation_read", jsonObject);
							}
							else {
								jsonObject.put("conversationId", id3.trim());
								requestJson = session5.requestJson("POST", config.getServerUrl().concat("/functions/markConversationRead"), sessionToken, jsonObject);
							}
							if (requestJson.has("result")) {
								requestJson.toString();
							}
							else {
								requestJson.optString("error", "Read receipt update failed.");
							}
						}
						catch (Exception ex3) {
							// A network or JSON failure is caught here, so the action ends without
							// throwing.
							ex3.getMessage();
						}
					}
				}
				break;
			}
			case 5: {
				// Each distinct non-empty message language in the open chat is passed once to the
				// preview replacement.
				if (activity.currentChat == conversation) {
					final View contentContainer = activity.contentContainer;
					if (contentContainer != null) {
						final HashSet<String> set = new HashSet<String>();
						final Iterator<ChatMessage> iterator2 = conversation.messages.iterator();
						while (iterator2.hasNext()) {
							final String language = iterator2.next().language;
							if (language != null && !language.isEmpty()) {
								set.add(language);
							}
						}
						final Iterator<String> iterator3 = set.iterator();
						while (iterator3.hasNext()) {
							activity.replaceFormPreview(activity.contentContainer, iterator3.next());
						}
					}
				}
				break;
			}
			default: {
				// The chat is opened first if needed; the panel is built only if this chat then
				// shows and both views exist.
				if (activity.currentChat != conversation) {
					activity.showConversation(conversation, false);
				}
				final LinearLayout messageList = activity.messageList;
				final ScrollView chatScroll = activity.chatScroll;
				if (activity.currentChat != conversation || messageList == null || chatScroll == null) {
					break;
				}
				final SearchPanel open = SearchPanel.findFor(chatScroll);
				// A panel already present is closed instead, so this action toggles the search
				// panel.
				if (open != null) {
					open.close();
					break;
				}
				// Climb to the nearest LinearLayout ancestor so the panel can be inserted above the chat.
				View view = chatScroll;
				while (view.getParent() instanceof View && !(view.getParent() instanceof LinearLayout)) {
					view = (View)view.getParent();
				}
				if (!(view.getParent() instanceof LinearLayout)) {
					break;
				}
				final LinearLayout linearLayout = (LinearLayout)view.getParent();
				activity.formatDuration = false;
				activity.hasPendingPrompt = true;
				// Pending callbacks on the content container are removed so they will not run
				// while the panel is open.
				if (activity.contentContainer != null && activity.pendingRunnable != null) {
					activity.contentContainer.removeCallbacks(activity.pendingRunnable);
				}
				if (activity.contentContainer != null && activity.attachmentPicker3 != null) {
					activity.contentContainer.removeCallbacks(activity.attachmentPicker3);
				}
				// The scroll position is read before the panel is inserted, and a task posted with
				// it runs once layout has updated.
				final int scrollY = chatScroll.getScrollY();
				final Session userSession5 = activity.userSession;
				final String computeConversationKey2 = activity.computeConversationKey();
				final ScreenStateCheck screenStateCheck = new ScreenStateCheck(activity, conversation, messageList, chatScroll, userSession5, computeConversationKey2);
				final MessageActionConsumer messageActionCallback = new MessageActionConsumer(activity, conversation, messageList, chatScroll, 0);
				final ChatStateCallback chatStateCallback = new ChatStateCallback(activity, conversation);
				final SearchPanel searchPanel = new SearchPanel(activity, conversation, messageList, chatScroll, screenStateCheck, messageActionCallback, chatStateCallback);
				searchPanel.addOnAttachStateChangeListener(new ScrollFocusRestorer(activity, conversation, messageList, chatScroll, userSession5, computeConversationKey2));
				// The panel goes in at the found view's index, just above it, at full width and
				// wrap-content height.
				linearLayout.addView(searchPanel, linearLayout.indexOfChild(view), new LinearLayout.LayoutParams(-1, -2));
				chatScroll.post(new BackgroundTask4(activity, chatScroll, conversation, scrollY));
				final View queryField = searchPanel.queryField;
				queryField.requestFocus();
				// The query field gets focus first; the follow-up task with code 12 runs on the
				// field's next message-queue pass.
				queryField.post(new TaskRunner(searchPanel, 12));
				break;
			}
			case 1:
				// Code 1 refreshes the conversation with no checks.
				activity.refreshConversation(conversation);
				break;
			case 0:
				// Code 0 restores scrolling only for the open chat with both views present.
				if (activity.currentChat == conversation) {
					final LinearLayout messageList2 = activity.messageList;
					if (messageList2 != null && activity.chatScroll != null) {
						activity.restoreScroll(conversation, messageList2, activity.chatScroll);
					}
				}
				break;
		}
	}
}
