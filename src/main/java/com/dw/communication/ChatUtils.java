/*
 * Static helpers used across the chat app's screens and services. They build and read
 * incoming-call intents and ringing notifications, normalize language names and tidy message text,
 * toggle rich-text formatting and save it as a compact JSON span list that can be read back, and
 * merge and retry locally held message entries. They also shrink images to small inline data URLs,
 * decode audio files to samples for transcription, and post authenticated JSON requests to the
 * team API. Most methods depend only on their arguments; the shared state they touch lives in
 * SharedPreferences files, an encrypted store of chat drafts, and the static download status read
 * by the assistant sheet. Calls chain inside the class: showIncomingCallNotification packs extras
 * with putCallExtras for readIncomingCall to unpack, and extractTextAndSpans feeds buildSpanJson,
 * whose output applyStoredSpans and buildLinkedText restore.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.ExifInterface;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.MultiHandler;
import util.StringFormatter;
import compat.PermissionCompat;
import app.mapping.ModeMapper;
import app.schema.ProtoSchemaRegistry;
import app.remote.BackendClient;

/**
 * Holds only static members; because it is abstract it cannot be instantiated directly, and each
 * method works on its arguments plus the Android services and stores it looks up.
 */
public abstract class ChatUtils {
    /** The team-api origin; the "team_api_url" setting in dw_config gives it instead (MainActivity). */
    public static String teamApiOrigin = "https://service.example";

    /**
     * Decides whether polishText appends a closing mark: true when the last code point is a letter
     * or digit, or one of ')' (41), ']' (93), '"' (34) or an apostrophe (39). codePointBefore
     * reads a whole surrogate pair, so text that ends in a supplementary-plane letter still
     * counts. An empty string returns false before the lookup, which would otherwise throw at
     * index 0.
     */
    public static boolean endsWithWordChar(String str) {
        if (str.isEmpty()) return false;
        int iCodePointBefore = str.codePointBefore(str.length());
        return Character.isLetterOrDigit(iCodePointBefore) || iCodePointBefore == 41 || iCodePointBefore == 93 || iCodePointBefore == 34 || iCodePointBefore == 39;
    }

    /**
     * Maps free-form language input to the canonical name used by canTranslateLocally,
     * isIndicLanguage and describeTranslatorUnavailable. Null or blank gives English. Prefix tests
     * run in order on the lower-cased value, so 'en-GB' gives English, 'zh-Hant' Chinese, 'hi-IN'
     * Hindi and 'ko-KR' Korean; native-script names are matched on the trimmed original. Anything
     * else keeps its own text: a two-character value is lower-cased ('FR' becomes 'fr'), and a
     * longer one only has its first letter upper-cased ('tamil' becomes 'Tamil').
     */
    public static String normalizeLanguageName(String str) {
        if (str == null || str.trim().isEmpty()) return "English";
        String strTrim = str.trim();
        String lowerCase = strTrim.toLowerCase(Locale.ROOT);
        return (lowerCase.startsWith("en") || "english".equals(lowerCase)) ? "English" : (lowerCase.startsWith("zh") || lowerCase.contains("chinese") || "中文".equals(strTrim) || lowerCase.contains("mandarin") || "cmn".equals(lowerCase)) ? "Chinese" : (lowerCase.startsWith("hi") || "hindi".equals(lowerCase) || "हिन्दी".equals(strTrim) || "हिंदी".equals(strTrim)) ? "Hindi" : (lowerCase.startsWith("ko") || "korean".equals(lowerCase) || "한국어".equals(strTrim)) ? "Korean" : strTrim.length() == 2 ? strTrim.toLowerCase(Locale.ROOT) : strTrim.substring(0, 1).toUpperCase(Locale.ROOT) + strTrim.substring(1);
    }

    /**
     * True only when the trimmed, lower-cased input equals the one fixed address; null is treated
     * as empty, so it never matches. isOwnerEmail below applies the identical comparison.
     */
    public static boolean isPrivilegedEmailAddress(String str) {
        return "admin@example.com".equals(str == null ? "" : str.trim().toLowerCase(Locale.ROOT));
    }

    public static boolean isOwnerEmail(String str) {
        return "admin@example.com".equals(str == null ? "" : str.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Copies ten call fields into intent extras, trimmed, with null turned into an empty string.
     * The keys must stay in step with readIncomingCall, which reads the same names back. The
     * content intent and the answer and decline broadcasts all carry this same set.
     */
    public static void putCallExtras(Intent intent, CallEvent incomingCallInfo) {
        intent.putExtra("incoming_object_id", trimToEmpty(incomingCallInfo.objectId));
        intent.putExtra("incoming_caller", trimToEmpty(incomingCallInfo.caller));
        intent.putExtra("incoming_caller_email", trimToEmpty(incomingCallInfo.callerEmail));
        intent.putExtra("incoming_target", trimToEmpty(incomingCallInfo.target));
        intent.putExtra("incoming_target_email", trimToEmpty(incomingCallInfo.targetEmail));
        intent.putExtra("incoming_conversation_id", trimToEmpty(incomingCallInfo.conversationId));
        intent.putExtra("incoming_call_type", trimToEmpty(incomingCallInfo.callType));
        intent.putExtra("incoming_state", trimToEmpty(incomingCallInfo.state));
        intent.putExtra("incoming_time", trimToEmpty(incomingCallInfo.callTime));
        intent.putExtra("incoming_transport", trimToEmpty(incomingCallInfo.transport));
    }

    /**
     * Builds an android.resource URI from this app's package name and a fixed numeric resource id.
     * The same URI serves as the channel sound and as the per-notification sound on the
     * older-system path.
     */
    public static Uri notificationSoundUri(ContextWrapper contextWrapper) {
        return Uri.parse("android.resource://" + contextWrapper.getPackageName() + "/2131558400");
    }

    /**
     * Registers the ringing channel and, as a side step, migrates the stored translation-mode
     * setting. A channel's sound and vibration cannot be changed once it exists on the device, so
     * the channel id carries a suffix, and the other listed ids are deleted so only the current
     * one stays registered. Calling it repeatedly is fine: creating a channel with an existing id
     * only updates its name and description.
     */
    public static void createCallNotificationChannels(ContextWrapper contextWrapper) {
        NotificationManager notificationManager = contextWrapper.getSystemService(NotificationManager.class);
        // Without a NotificationManager nothing is created, and the preference migration below is
        // skipped as well.
        if (notificationManager == null) {
            return;
        }
        Context applicationContext = contextWrapper.getApplicationContext();
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("dw_config", 0);
        applicationContext.getApplicationContext().getSharedPreferences("dw_config", 0);
        // Runs only while the v2 key is absent, so the migration writes once. A stored v1 mode is
        // normalized. Otherwise the experimental boolean decides: 'best' when it is false,
        // 'automatic' when it is true. With neither key the default is 'automatic'. A result of
        // 'premium' becomes 'automatic' before it is written. apply() writes in the background,
        // but later reads through this SharedPreferences see the value at once.
        if (!sharedPreferences.contains("translation_engine_mode_v2")) {
            String strNormalizeTranslationMode = sharedPreferences.contains("translation_engine_mode_v1") ? CommunicatorUtils.normalizeTranslationMode(sharedPreferences.getString("translation_engine_mode_v1", "")) : sharedPreferences.contains("premium_translation_experimental_v1") ? !sharedPreferences.getBoolean("premium_translation_experimental_v1", false) ? "best" : "automatic" : "automatic";
            if ("premium".equals(strNormalizeTranslationMode)) {
                strNormalizeTranslationMode = "automatic";
            }
            sharedPreferences.edit().putString("translation_engine_mode_v2", strNormalizeTranslationMode).apply();
        }
        LanguageUtils.normalizeLanguageCode(sharedPreferences.getString("interface_language", "en"));
        // Importance 4 is IMPORTANCE_HIGH, which lets the notification appear as a heads-up
        // banner.
        NotificationChannel notificationChannel = new NotificationChannel("eagle_calls_ringing_v5", "Incoming Eagle Communicator calls", 4);
        notificationChannel.setDescription("Ringing voice and video calls");
        notificationChannel.enableVibration(true);
        // The pattern is a start delay followed by alternating on and off times in ms: start at
        // once, buzz 350, pause 180, buzz 350, pause 700.
        notificationChannel.setVibrationPattern(new long[]{0, 350, 180, 350, 700});
        // Usage 6 is USAGE_NOTIFICATION_RINGTONE and content type 4 is CONTENT_TYPE_SONIFICATION,
        // so the sound is routed and volume-controlled like a ringtone.
        notificationChannel.setSound(notificationSoundUri(contextWrapper), new AudioAttributes.Builder().setUsage(6).setContentType(4).build());
        notificationChannel.setBypassDnd(false);
        // Lockscreen visibility 1 is VISIBILITY_PUBLIC, so the caller name shows on a locked
        // screen.
        notificationChannel.setLockscreenVisibility(1);
        notificationChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(notificationChannel);
        notificationManager.deleteNotificationChannel("eagle_calls_ringing_v4");
        notificationManager.deleteNotificationChannel("eagle_calls_ringing_v3");
        notificationManager.deleteNotificationChannel("dw_calls_ringing_v2");
    }

    /**
     * Below API 34 full-screen intents need no runtime grant, so the result there is always true.
     * From 34 on the user can withdraw the grant, and a missing manager counts as not allowed.
     */
    public static boolean canShowFullScreen(ContextWrapper contextWrapper) {
        if (Build.VERSION.SDK_INT >= 34) {
            NotificationManager notificationManager = contextWrapper.getSystemService(NotificationManager.class);
            if (notificationManager == null || !notificationManager.canUseFullScreenIntent()) return false;
        }
        return true;
    }

    /**
     * Opens the system screen where the user allows full-screen call alerts for this app. Throws
     * when the screen cannot open; callers then fall back to the app details screen.
     */
    public static void openFullScreenIntentSettings(Activity activity) {
        activity.startActivity(new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT",
                Uri.parse("package:" + activity.getPackageName())));
    }

    /**
     * How long speaking the text may take before it counts as finished anyway: 1.5 s plus 90 ms a
     * character, from 3 s up to 60 s. Example: 100 characters give 10.5 s.
     */
    public static long estimateReadDelayMs(String text) {
        int length = text == null ? 0 : text.length();
        return Math.max(3000L, Math.min(60000L, 1500L + 90L * length));
    }

    public static Intent buildCallIntent(Context context, String str, CallEvent incomingCallInfo) {
        Intent intent = new Intent(context, (Class<?>) CallActionReceiver.class).setAction(str);
        putCallExtras(intent, incomingCallInfo);
        return intent;
    }

    /**
     * Opens the system page where the user allows this app to use full-screen intents. Below API
     * 34 there is no such page, and the method returns without doing anything. Flag 268435456 is
     * FLAG_ACTIVITY_NEW_TASK, which is required because the context passed in need not be an
     * Activity.
     */
    public static void setEmojiEnabled(Context context) {
        if (Build.VERSION.SDK_INT < 34) {
            return;
        }
        Intent intent = new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(268435456);
        context.startActivity(intent);
    }

    /**
     * Rebuilds the call record packed by putCallExtras. A null intent or a blank object id returns
     * null, so callers can read that as "no call". Every other missing extra becomes an empty
     * string, never null.
     */
    public static CallEvent readIncomingCall(Intent intent) {
        if (intent == null) {
            return null;
        }
        String strTrimToEmpty = trimToEmpty(intent.getStringExtra("incoming_object_id"));
        if (strTrimToEmpty.isEmpty()) {
            return null;
        }
        return new CallEvent(strTrimToEmpty, trimToEmpty(intent.getStringExtra("incoming_caller")), trimToEmpty(intent.getStringExtra("incoming_caller_email")), trimToEmpty(intent.getStringExtra("incoming_target")), trimToEmpty(intent.getStringExtra("incoming_target_email")), trimToEmpty(intent.getStringExtra("incoming_conversation_id")), trimToEmpty(intent.getStringExtra("incoming_call_type")), trimToEmpty(intent.getStringExtra("incoming_state")), trimToEmpty(intent.getStringExtra("incoming_time")), trimToEmpty(intent.getStringExtra("incoming_transport")));
    }

    /**
     * Posts the ringing notification for one call. It returns silently when the call or its object
     * id is missing, or when API 33+ has not granted POST_NOTIFICATIONS (0 is PERMISSION_GRANTED).
     * The channel is created on every call, so the notification never targets a channel that does
     * not exist yet.
     */
    public static void showIncomingCallNotification(ContextWrapper contextWrapper, CallEvent incomingCallInfo) {
        if (incomingCallInfo == null) return;
        String str = incomingCallInfo.caller;
        String str2 = incomingCallInfo.objectId;
        if (str2 == null || str2.trim().isEmpty()) return;
        int i = Build.VERSION.SDK_INT;
        if (i >= 33 && PermissionCompat.checkSelfPermission(contextWrapper, "android.permission.POST_NOTIFICATIONS") != 0) {
            return;
        }
        createCallNotificationChannels(contextWrapper);
        // Derives a stable id from the object id: the low 28 bits of its hash ORed with
        // 0x50000000. Example: hash 0x9ABCDEF1 keeps 0x0ABCDEF1 and gives 0x5ABCDEF1. The result
        // always lies in 0x50000000..0x5FFFFFFF, so it is positive and id+1 and id+2 cannot
        // overflow. The same call always maps to the same notification id and request codes.
        int iHashCode = 1342177280 | (str2.hashCode() & 268435455);
        Intent intent = new Intent(contextWrapper, (Class<?>) IncomingCallActivity.class);
        putCallExtras(intent, incomingCallInfo);
        // Flags 872415232 are NEW_TASK, SINGLE_TOP and CLEAR_TOP, so a tap reuses a running call
        // screen instead of stacking another one. 201326592 is FLAG_UPDATE_CURRENT with
        // FLAG_IMMUTABLE: posting again for the same call refreshes the extras, and the intent
        // cannot be altered by whoever fires it.
        PendingIntent activity = PendingIntent.getActivity(contextWrapper, iHashCode, intent.addFlags(872415232), 201326592);
        Intent answerIntent = buildCallIntent(contextWrapper, "com.dw.communication.ACTION_ANSWER_CALL", incomingCallInfo);
        Intent declineIntent = buildCallIntent(contextWrapper, "com.dw.communication.ACTION_DECLINE_CALL", incomingCallInfo);
        // Request codes id+1 and id+2 keep the answer and decline PendingIntents apart from each
        // other and from the content intent, even though all three carry the same extras.
        PendingIntent broadcast = PendingIntent.getBroadcast(contextWrapper, iHashCode + 1, answerIntent, 201326592);
        PendingIntent broadcast2 = PendingIntent.getBroadcast(contextWrapper, iHashCode + 2, declineIntent, 201326592);
        // A blank caller name falls back to a fixed title.
        String strTrimToEmpty = trimToEmpty(str).isEmpty() ? "DW call" : trimToEmpty(str);
        boolean zEqualsIgnoreCase = "video".equalsIgnoreCase(incomingCallInfo.callType);
        Notification.Builder builder = new Notification.Builder(contextWrapper, "eagle_calls_ringing_v5");
        // Priority 2 is PRIORITY_MAX and visibility 1 is public; these serve older systems that
        // ignore channel settings. The notification is ongoing and not auto-cancelled, so it stays
        // until code removes it, and setTimeoutAfter withdraws it after 180000 ms (three minutes)
        // if nothing else has.
        builder.setSmallIcon(R.drawable.ic_eagle_notification).setContentTitle(strTrimToEmpty).setContentText(zEqualsIgnoreCase ? "Incoming video call" : "Incoming voice call").setContentIntent(activity).setCategory("call").setPriority(2).setVisibility(1).setColor(Color.rgb(22, 119, 200)).setOngoing(true).setAutoCancel(false).setTimeoutAfter(180000L);
        boolean zCanShowFullScreen = canShowFullScreen(contextWrapper);
        // Full screen is requested when the system cannot refuse it (below 34) or when the grant
        // is present; otherwise only the heads-up notification is shown.
        if (i < 34 || zCanShowFullScreen) {
            builder.setFullScreenIntent(activity, true);
        }
        // API 31+ uses the system CallStyle, whose forIncomingCall takes the decline intent before
        // the answer intent and draws its own buttons. Older systems get two plain actions, plus
        // the sound and vibration set on the notification itself (default 2 is DEFAULT_VIBRATE).
        if (i >= 31) {
            builder.setStyle(Notification.CallStyle.forIncomingCall(androidx.emoji2.text.b_2.d(androidx.emoji2.text.b_2.c().setName(strTrimToEmpty)).setIcon(Icon.createWithResource(contextWrapper, R.drawable.dw_eagle_mark)).build(), broadcast2, broadcast).setIsVideo(zEqualsIgnoreCase));
        } else {
            builder.addAction(new Notification.Action.Builder(R.drawable.ic_dw_close, "Decline", broadcast2).build());
            builder.addAction(new Notification.Action.Builder(R.drawable.ic_dw_call, "Answer", broadcast).build());
            builder.setSound(notificationSoundUri(contextWrapper));
            builder.setDefaults(2);
        }
        NotificationManager notificationManager = (NotificationManager) contextWrapper.getSystemService("notification");
        if (notificationManager == null) return;
        Notification notificationBuild = builder.build();
        // Flag 4 is FLAG_INSISTENT: the sound repeats until the notification is cancelled or
        // opened.
        notificationBuild.flags |= 4;
        // Posted under a fixed tag plus the derived id; cancelling it elsewhere must use the same
        // pair.
        notificationManager.notify("eagle_incoming_call", iHashCode, notificationBuild);
    }

    /**
     * Loads the cached org-chart JSON for one group from the org-hierarchy preferences, keyed by
     * the normalized group id. An empty id, a missing or blank entry, and any parse failure all
     * return the same empty CompanyChoice for that id, so callers never receive null. When the
     * stored object has no groupId, or an empty one, the key is written in before parsing, so
     * parseOrgChart always sees the id.
     */
    public static CompanyEditHandler loadOrgGroup(Context context, String str) {
        String strNormalizeText = CommunicatorUtils.normalizeText(str);
        if (strNormalizeText.isEmpty()) {
            List item = Collections.EMPTY_LIST;
            return new CompanyEditHandler(strNormalizeText, 1, item, item, item);
        }
        String string = context.getSharedPreferences("eagle_org_hierarchy", 0).getString(strNormalizeText, "");
        if (string != null && !string.trim().isEmpty()) {
            try {
                JSONObject jSONObject = new JSONObject(string);
                if (!jSONObject.has("groupId") || jSONObject.optString("groupId").isEmpty()) {
                    jSONObject.put("groupId", strNormalizeText);
                }
                return CommunicatorUtils.parseOrgChart(jSONObject);
            } catch (Exception e) {
                List item2 = Collections.EMPTY_LIST;
                return new CompanyEditHandler(strNormalizeText, 1, item2, item2, item2);
            }
        }
        List item3 = Collections.EMPTY_LIST;
        return new CompanyEditHandler(strNormalizeText, 1, item3, item3, item3);
    }

    /**
     * Heading label in the primary colour with style argument 1, padded 10dp above and 4dp below.
     */
    public static TextView createHeading(Activity activity, String str, int i) {
        TextView textViewCreateLabel = UiStyles.createLabel(activity, str, i, UiStyles.textColor, 1);
        textViewCreateLabel.setPadding(0, UiStyles.dp(activity, 10), 0, UiStyles.dp(activity, 4));
        return textViewCreateLabel;
    }

    /**
     * 14sp caption in the secondary colour, with 8dp of space underneath.
     */
    public static TextView createCaption(Activity activity, String str) {
        TextView textViewCreateLabel = UiStyles.createLabel(activity, str, 14, UiStyles.mutedTextColor, 0);
        textViewCreateLabel.setPadding(0, 0, 0, UiStyles.dp(activity, 8));
        return textViewCreateLabel;
    }

    public static LinearLayout createVerticalLayout(Activity activity) {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(1);
        return linearLayout;
    }

    /**
     * Full-width, wrap-content row with 10dp margins above and below. Each call returns a new
     * object because one LayoutParams cannot be shared between views.
     */
    public static LinearLayout.LayoutParams buildRowParams(Activity activity) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = UiStyles.dp(activity, 10);
        layoutParams.bottomMargin = UiStyles.dp(activity, 10);
        return layoutParams;
    }

    /**
     * Rebuilds the department editor list from scratch, with one text field and one head picker
     * per DraftState. The EditText is stored back into each DraftState, so populateDepartmentRows
     * and later reads can use the live, unsaved text.
     */
    public static void populateDepartmentEditors(Activity activity, LinearLayout linearLayout, ArrayList<DraftState> arrayList, ArrayList<CompanyChoice> arrayList2, Function<String, String> function) {
        linearLayout.removeAllViews();
        Iterator<DraftState> it = arrayList.iterator();
        while (it.hasNext()) {
            DraftState next = it.next();
            LinearLayout linearLayoutCreateVerticalLayout = createVerticalLayout(activity);
            String strHint = function.apply("Department name");
            String str = next.title;
            if (str == null) {
                str = "";
            }
            EditText editText = new EditText(activity);
            editText.setHint(strHint);
            editText.setText(str);
            // 16385 is TYPE_CLASS_TEXT combined with TYPE_TEXT_FLAG_CAP_SENTENCES.
            editText.setInputType(16385);
            editText.setMinHeight(UiStyles.dp(activity, 48));
            next.inputField = editText;
            linearLayoutCreateVerticalLayout.addView(editText);
            ArrayList arrayList3 = new ArrayList();
            ArrayList arrayList4 = new ArrayList();
            // Position 0 is the 'No head' choice with an empty id. The id and label lists grow
            // together, so index i means the same entry in both.
            arrayList3.add("");
            arrayList4.add(function.apply("No head"));
            int selection = 0;
            for (int i = 0; i < arrayList2.size(); i++) {
                CompanyChoice next2 = arrayList2.get(i);
                arrayList3.add(next2.id);
                arrayList4.add(next2.displayName);
                // The pre-selected index is the position of the id equal to draftText. With
                // duplicate ids the last one wins, and no match leaves 'No head' selected.
                if (next2.id.equals(next.draftText)) {
                    selection = arrayList3.size() - 1;
                }
            }
            Spinner spinnerCreateSpinner = createSpinner(activity, arrayList4, selection);
            // The listener receives the id list itself, aligned index by index with the labels, so
            // a chosen position maps back to an id rather than to a display name.
            spinnerCreateSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(new IndexedStringSetter(next, arrayList3, 2), 6));
            linearLayoutCreateVerticalLayout.addView(UiStyles.createLabel(activity, function.apply("Department head"), 12, UiStyles.mutedTextColor, 1));
            linearLayoutCreateVerticalLayout.addView(spinnerCreateSpinner);
            linearLayout.addView(linearLayoutCreateVerticalLayout, buildRowParams(activity));
        }
    }

    /**
     * Builds one block per person with a department picker and a manager picker. Department labels
     * use the live editor text when populateDepartmentEditors has attached an editor, then the
     * stored title, then the raw chatKey when both are empty.
     */
    public static void populateDepartmentRows(Activity activity, LinearLayout linearLayout, ArrayList<CompanyChoice> arrayList, ArrayList<DraftState> arrayList2, Function<String, String> function) {
        linearLayout.removeAllViews();
        Iterator<CompanyChoice> it = arrayList.iterator();
        while (it.hasNext()) {
            CompanyChoice next = it.next();
            LinearLayout linearLayoutCreateVerticalLayout = createVerticalLayout(activity);
            linearLayoutCreateVerticalLayout.addView(createHeading(activity, next.displayName, 15));
            ArrayList arrayList3 = new ArrayList();
            ArrayList arrayList4 = new ArrayList();
            arrayList3.add("");
            arrayList4.add(function.apply("No department"));
            Iterator<DraftState> it2 = arrayList2.iterator();
            int selection = 0;
            while (it2.hasNext()) {
                DraftState next2 = it2.next();
                String strTextOf;
                if (next2.inputField != null && next2.inputField.getText() != null) {
                    strTextOf = textOf(next2.inputField);
                } else {
                    strTextOf = next2.title != null ? next2.title : "";
                }
                if (strTextOf.isEmpty()) {
                    strTextOf = next2.chatKey;
                }
                // The chatKey, not the label, is the value offered for storage, so renaming a
                // department does not change which key a person points to.
                arrayList3.add(next2.chatKey);
                arrayList4.add(strTextOf);
                // A person whose departmentId matches no chatKey keeps selection 0, 'No
                // department'.
                if (next2.chatKey.equals(next.departmentId)) {
                    selection = arrayList3.size() - 1;
                }
            }
            Spinner spinnerCreateSpinner = createSpinner(activity, arrayList4, selection);
            spinnerCreateSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(new IndexedStringSetter(next, arrayList3, 0), 6));
            linearLayoutCreateVerticalLayout.addView(UiStyles.createLabel(activity, function.apply("Department"), 12, UiStyles.mutedTextColor, 1));
            linearLayoutCreateVerticalLayout.addView(spinnerCreateSpinner);
            ArrayList arrayList5 = new ArrayList();
            ArrayList arrayList6 = new ArrayList();
            arrayList5.add("");
            arrayList6.add(function.apply("No manager"));
            int selection2 = 0;
            // The manager list leaves out the person being edited, so nobody can pick themselves;
            // every other person is offered.
            for (CompanyChoice reportingRow : arrayList) {
                String str = reportingRow.id;
                if (!str.equals(next.id)) {
                    arrayList5.add(str);
                    arrayList6.add(reportingRow.displayName);
                    if (str.equals(next.managerId)) {
                        selection2 = arrayList5.size() - 1;
                    }
                }
            }
            Spinner spinnerCreateSpinner2 = createSpinner(activity, arrayList6, selection2);
            spinnerCreateSpinner2.setOnItemSelectedListener(new SpinnerSelectionListener2(new IndexedStringSetter(next, arrayList5, 1), 6));
            linearLayoutCreateVerticalLayout.addView(UiStyles.createLabel(activity, function.apply("Manager"), 12, UiStyles.mutedTextColor, 1));
            linearLayoutCreateVerticalLayout.addView(spinnerCreateSpinner2);
            linearLayout.addView(linearLayoutCreateVerticalLayout, buildRowParams(activity));
        }
    }

    /**
     * Builds one block per role: an editable name plus a checkbox for every person, checked when
     * the role's options already contain that person's id. The EditText is kept on the InputField
     * so its text can be read back later.
     */
    public static void populateRoleEditors(Activity activity, LinearLayout linearLayout, ArrayList<InputField> arrayList, ArrayList<CompanyChoice> arrayList2, Function<String, String> function) {
        linearLayout.removeAllViews();
        Iterator<InputField> it = arrayList.iterator();
        while (it.hasNext()) {
            InputField next = it.next();
            LinearLayout linearLayoutCreateVerticalLayout = createVerticalLayout(activity);
            String strHint = function.apply("Role name");
            String str = next.value;
            if (str == null) {
                str = "";
            }
            EditText editText = new EditText(activity);
            editText.setHint(strHint);
            editText.setText(str);
            editText.setInputType(16385);
            editText.setMinHeight(UiStyles.dp(activity, 48));
            next.input = editText;
            linearLayoutCreateVerticalLayout.addView(editText);
            linearLayoutCreateVerticalLayout.addView(createCaption(activity, function.apply("People in this role can be chosen as approvers.")));
            Iterator<CompanyChoice> it2 = arrayList2.iterator();
            while (it2.hasNext()) {
                CompanyChoice next2 = it2.next();
                CheckBox checkBox = new CheckBox(activity);
                String str2 = next2.displayName;
                String str3 = next2.id;
                checkBox.setText(str2);
                checkBox.setChecked(next.options.contains(str3));
                checkBox.setMinHeight(UiStyles.dp(activity, 48));
                // The listener gets the role and one person id, so each checkbox affects only that
                // id in that role.
                checkBox.setOnCheckedChangeListener(new CheckChangeListener2(next, str3, 3));
                linearLayoutCreateVerticalLayout.addView(checkBox);
            }
            linearLayout.addView(linearLayoutCreateVerticalLayout, buildRowParams(activity));
        }
    }

    /**
     * Null-safe trim used throughout the class; it never returns null.
     */
    public static String trimToEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * Records one span as a TypedLabel. A span that is no longer attached reports -1, and a
     * zero-length span adds nothing, so the output holds only ranges of at least one character.
     */
    public static void addSpanRange(ArrayList<TypedLabel> arrayList, SpannableStringBuilder spannableStringBuilder, CharacterStyle characterStyle, String str, String str2) {
        int spanStart = spannableStringBuilder.getSpanStart(characterStyle);
        int spanEnd = spannableStringBuilder.getSpanEnd(characterStyle);
        if (spanStart >= 0 && spanEnd > spanStart) {
            arrayList.add(new TypedLabel(spanStart, spanEnd, str, str2));
        }
    }

    /**
     * Accepts only http and https links, checked case-insensitively after trimming. The 2048 limit
     * applies to the untrimmed length, so surrounding whitespace counts toward it. Every other
     * scheme is refused, and both createSpanForStyle and buildSpanJson rely on this gate.
     */
    public static boolean isHttpUrl(String str) {
        if (str == null) {
            return false;
        }
        String lowerCase = str.trim().toLowerCase();
        return str.length() <= 2048 && (lowerCase.startsWith("https://") || lowerCase.startsWith("http://"));
    }

    /**
     * Turns a stored style name into a span: bold and italic become StyleSpan with Typeface.BOLD
     * (1) or ITALIC (2), and code becomes a monospace TypefaceSpan. A link needs an http(s)
     * address. A mention needs the profile-link prefix followed by a handle that HandleUtils
     * accepts. Unknown types, rejected links and bad handles return null, and every caller skips
     * null.
     */
    public static CharacterStyle createSpanForStyle(String str, String str2) {
        if ("bold".equals(str)) {
            return new StyleSpan(1);
        }
        if ("italic".equals(str)) {
            return new StyleSpan(2);
        }
        if ("strike".equals(str)) {
            return new StrikethroughSpan();
        }
        if ("underline".equals(str)) {
            return new UnderlineSpan();
        }
        if ("code".equals(str)) {
            return new TypefaceSpan("monospace");
        }
        if ("link".equals(str) && isHttpUrl(str2)) {
            return new URLSpan(str2.trim());
        }
        if ("mention".equals(str)) {
            String strHandle = "";
            if (str2 != null && str2.startsWith("eagle://profile/")) {
                // 16 is the length of the prefix just tested, so the substring is the handle
                // alone. buildSpanJson adds the same prefix back when saving, which keeps the two
                // in step.
                String strCandidate = str2.substring(16);
                if (HandleUtils.isValidHandle(strCandidate)) {
                    strHandle = strCandidate;
                }
            }
            if (!strHandle.isEmpty()) {
                return new LinkSpan(strHandle);
            }
        }
        return null;
    }

    /**
     * An out-of-range index, including -1, leaves the spinner on its first entry instead of
     * throwing.
     */
    public static Spinner createSpinner(Activity activity, ArrayList<String> arrayList, int i) {
        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, arrayList));
        if (i >= 0 && i < arrayList.size()) {
            spinner.setSelection(i);
        }
        spinner.setMinimumHeight(UiStyles.dp(activity, 48));
        return spinner;
    }

    /**
     * Returns an empty string for a missing field or missing text, so callers never see null.
     */
    public static String textOf(EditText editText) {
        return (editText == null || editText.getText() == null) ? "" : StringFormatter.readText(editText);
    }

    /**
     * Collapses whitespace runs to single spaces and cuts the text to 80 chars. It trims again so
     * a cut just after a space does not leave one dangling. Example: an 85-char name whose 80th
     * char is a space ends up 79 chars long.
     */
    public static String shortenTitle(String str) {
        String strTrim = str == null ? "" : str.trim().replaceAll("\\s+", " ");
        return strTrim.length() <= 80 ? strTrim : strTrim.substring(0, 80).trim();
    }

    /**
     * Tidies text before it is used as a message. Blank or null input returns an empty string
     * early. Non-breaking spaces (160) become spaces, curly single quotes (8216, 8217) become
     * apostrophes, and CRLF or lone CR become LF, so one newline rule covers all three. The
     * language argument chooses Chinese or Western punctuation rules; anything other than Chinese
     * uses the Western branch.
     */
    public static String polishText(String str, String str2) {
        String strTrim = str == null ? "" : str.trim();
        if (strTrim.isEmpty()) {
            return "";
        }
        String strReplace = strTrim.replace((char) 160, ' ').replace((char) 8216, '\'').replace((char) 8217, '\'').replace("\r\n", "\n").replace('\r', '\n');
        String strTrim2 = str2 == null ? "" : str2.trim();
        if (!"Chinese".equalsIgnoreCase(strTrim2)) {
            // Western rules, in order: each newline run becomes '. ', spaces and tabs collapse,
            // and spaces before , . ; : ! ? are removed. A space is added after , ; : ! ? when a
            // letter follows, or when a digit follows and the mark does not come after a digit, so
            // '1,000' stays intact but 'a,1' becomes 'a, 1'. Repeated . ! ? collapse, so an
            // ellipsis becomes one full stop. Example: ' hi  there', newline, 'how are you ' gives
            // 'hi there. how are you', and then '.' is appended.
            String strReplaceAll = strReplace.replaceAll("\\s*\\n+\\s*", ". ").replaceAll("[\\t\\x0B\\f ]+", " ").replaceAll("\\s+([,.;:!?])", "$1").replaceAll("([,;:!?])(?=[\\p{L}])", "$1 ").replaceAll("(?<!\\d)([,;:!?])(?=\\d)", "$1 ").replaceAll("\\.{2,}", ".").replaceAll("!{2,}", "!").replaceAll("\\?{2,}", "?").replaceAll(" {2,}", " ").trim();
            // A final full stop is added only when the text ends in a word character, a closing
            // bracket or a quote; text ending in ?, ! or . is left as it is.
            return !endsWithWordChar(strReplaceAll) ? strReplaceAll : strReplaceAll + ".";
        }
        // Chinese rules: newline runs become the ideographic full stop, and ASCII , ; ? ! become
        // their full-width forms (65292, 65307, 65311, 65281). Spaces around full-width marks are
        // removed and repeated marks collapse. ASCII '.' and ':' are not converted.
        String strReplaceAll2 = strReplace.replaceAll("\\s*\\n+\\s*", "。").replace(',', (char) 65292).replace(';', (char) 65307).replace('?', (char) 65311).replace('!', (char) 65281).replaceAll("\\s*([，。；！？])\\s*", "$1").replaceAll("。{2,}", "。").replaceAll("！{2,}", "！").replaceAll("？{2,}", "？").replaceAll("[\\t\\x0B\\f ]+", " ").trim();
        return !endsWithWordChar(strReplaceAll2) ? strReplaceAll2 : strReplaceAll2 + "。";
    }

    /**
     * Adds an inline image for a question when the JSON holds a valid data URL.
     * decodeDataUrlBitmap is asked for about 480 px, and any rejection leaves the layout
     * unchanged. The view is full width and 220dp tall. It is focusable so accessibility services
     * can reach its description, which is the alt text or a translated fallback.
     */
    public static void addQuestionImage(MainActivity mainActivity, LinearLayout linearLayout, JSONObject jSONObject, Function<String, String> function) {
        if (jSONObject == null) return;
        Bitmap bitmapDecodeDataUrlBitmap = decodeDataUrlBitmap(jSONObject, 480);
        if (bitmapDecodeDataUrlBitmap == null) {
            return;
        }
        ImageView imageView = new ImageView(mainActivity);
        imageView.setImageBitmap(bitmapDecodeDataUrlBitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setContentDescription(jSONObject.optString("alt", "").isEmpty() ? function.apply("Question image") : jSONObject.optString("alt"));
        imageView.setFocusable(true);
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(-1, UiStyles.dp(mainActivity, 220)));
        // A one-element array gives the attach-state listener and the click handler the same
        // dialog slot, so both refer to whichever dialog is stored there.
        AlertDialog[] alertDialogArr = new AlertDialog[1];
        imageView.addOnAttachStateChangeListener(new AttachStateListener(alertDialogArr, 2));
        imageView.setOnClickListener(new ClickHandler(mainActivity, jSONObject, imageView, function, alertDialogArr));
    }

    /**
     * Swaps in the downloader only if the reference still holds obj, compared by identity. If
     * compareAndSet fails but the value read back is still obj, it tries again. Once another value
     * has been stored, it returns false and leaves that value in place.
     */
    public static boolean replaceIfCurrent(AtomicReference atomicReference, Object obj, ConnectionState modelDownloader) {
        do {
            if (atomicReference.compareAndSet(obj, modelDownloader)) {
                return true;
            }
        } while (atomicReference.get() == obj);
        return false;
    }

    /**
     * Display-name fallback chain: trimmed title, else trimmed id, else trimmed kind, else an
     * empty string.
     */
    public static String displayNameOf(ChatMessage threadEntry) {
        if (threadEntry == null) {
            return "";
        }
        String str = threadEntry.id;
        String str2 = threadEntry.remoteId;
        return (str2 == null || str2.trim().isEmpty()) ? (str == null || str.trim().isEmpty()) ? threadEntry.kind == null ? "" : threadEntry.kind.trim() : str.trim() : threadEntry.remoteId.trim();
    }

    /**
     * Equality that ignores case and surrounding whitespace. It is false when either side is null
     * or the first side is blank, so two blank values never count as a match; indexOfMatch depends
     * on that to avoid pairing every untitled entry.
     */
    public static boolean equalsIgnoreCaseTrimmed(String str, String str2) {
        return (str == null || str2 == null || str.trim().isEmpty() || !str.trim().equalsIgnoreCase(str2.trim())) ? false : true;
    }

    /**
     * Both branches return an explanation. canTranslateLocally decides whether the text says the
     * installed translator is used or names the missing language pair; the pair's names go through
     * normalizeLanguageName.
     */
    public static String describeTranslatorUnavailable(String str, String str2) {
        return canTranslateLocally(str, str2) ? "Uses the on-device translator already listed in Settings." : "A translator pack for " + normalizeLanguageName(str) + " to " + normalizeLanguageName(str2) + " is not on this phone yet. You can download packs in Settings > Jatayu AI.";
    }

    /**
     * True when the normalized names are equal, or for a pair the on-device translators cover in
     * either direction: English with Chinese, Korean or any Indic language, Chinese with any Indic
     * language, and Chinese with Korean. Two different Indic languages give false, e.g. Hindi to
     * Tamil. Normalization keeps two-letter codes as lower-case text, so 'ta' stays 'ta' and is
     * not treated as Tamil, while 'tamil' becomes 'Tamil' and is.
     */
    public static boolean canTranslateLocally(String str, String str2) {
        String strNormalizeLanguageName = normalizeLanguageName(str);
        String strNormalizeLanguageName2 = normalizeLanguageName(str2);
        if (strNormalizeLanguageName.equals(strNormalizeLanguageName2)) {
            return true;
        }
        return ("English".equals(strNormalizeLanguageName) && "Chinese".equals(strNormalizeLanguageName2))
                || ("English".equals(strNormalizeLanguageName2) && "Chinese".equals(strNormalizeLanguageName))
                || ("English".equals(strNormalizeLanguageName) && "Korean".equals(strNormalizeLanguageName2))
                || ("English".equals(strNormalizeLanguageName2) && "Korean".equals(strNormalizeLanguageName))
                || ("English".equals(strNormalizeLanguageName) && isIndicLanguage(strNormalizeLanguageName2))
                || ("English".equals(strNormalizeLanguageName2) && isIndicLanguage(strNormalizeLanguageName))
                || ("Chinese".equals(strNormalizeLanguageName) && isIndicLanguage(strNormalizeLanguageName2))
                || ("Chinese".equals(strNormalizeLanguageName2) && isIndicLanguage(strNormalizeLanguageName))
                || ("Chinese".equals(strNormalizeLanguageName) && "Korean".equals(strNormalizeLanguageName2))
                || ("Korean".equals(strNormalizeLanguageName) && "Chinese".equals(strNormalizeLanguageName2));
    }

    /**
     * Exact match on canonical names as produced by normalizeLanguageName; codes such as 'bn' do
     * not match.
     */
    public static boolean isIndicLanguage(String str) {
        return "Hindi".equals(str) || "Tamil".equals(str) || "Bengali".equals(str) || "Marathi".equals(str) || "Gujarati".equals(str) || "Telugu".equals(str) || "Kannada".equals(str) || "Malayalam".equals(str) || "Punjabi".equals(str) || "Urdu".equals(str);
    }

    /**
     * Splits text into search tokens. NFD decomposition followed by removing combining marks
     * strips accents, and lower-casing with Locale.ROOT keeps results the same whatever the device
     * locale. Runs of anything other than letters, digits, '@', '.' and '_' become spaces, so
     * addresses and handles stay whole. Example: 'José O'Neil' gives jose, o, neil. Null or
     * all-punctuation input gives an empty array, never a one-element array holding an empty
     * string.
     */
    public static String[] tokenize(String str) {
        String str2 = str != null ? Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT) : "";
        String strTrim = str2.replaceAll("[^\\p{L}\\p{N}@._]+", " ").trim();
        return strTrim.isEmpty() ? new String[0] : strTrim.split("\\s+");
    }

    /**
     * Classifies an error message. It returns 1 when BackendClient does not see a session-expired
     * error. Otherwise it returns 3 when there is no usable session or the session has no company
     * id, and 2 when a usable session has a company id.
     */
    public static int aiReadinessCode(Session session, String str) {
        if (!BackendClient.isSessionExpiredError(str)) {
            return 1;
        }
        if (session == null || !session.signedIn) {
            return 3;
        }
        return (session.organizationId == null || session.organizationId.trim().isEmpty()) ? 3 : 2;
    }

    /**
     * Returns a title, an explanation, a button label and an enabled flag for an assistant status
     * code; an empty button label means showAiSheet adds no button. 0 is first replaced by 2, then
     * ModeMapper.rankOf picks the case. Only case 0 returns enabled true, which showAiSheet uses
     * to enable its generation buttons. The storage and network cases take their detail text from
     * the shared download settings.
     */
    public static LabeledValue aiStatusFor(int i) {
        JatayuSettings voiceDownloadSettings = JsonUtils.settings;
        if (i == 0) {
            i = 2;
        }
        String strDefaultModelSizeLabel = CommunicatorUtils.defaultModelSizeLabel();
        switch (ModeMapper.rankOf(i)) {
            case 0:
                return new LabeledValue("Jatayu AI is ready on this phone.", "Choose what you would like Jatayu AI to draft. Nothing is added to your message or sent until you choose.", "", true);
            case 1:
                return new LabeledValue("Jatayu AI needs a one-time download.", StringFormatter.concat("The on-device model is ", strDefaultModelSizeLabel, ". A Wi-Fi connection is best. The Jatayu button stays here until you download it, or you can download it from Settings."), "Download", false);
            case 2:
                return new LabeledValue("Jatayu AI is downloading.", "You can pause or cancel the download in Settings. The Jatayu button stays here.", "", false);
            case 3:
                return new LabeledValue("The Jatayu AI download is paused.", StringFormatter.concat("Resume it here or in Settings. The model is ", strDefaultModelSizeLabel, "."), "Resume download", false);
            case 4:
                return new LabeledValue("Jatayu AI is not supported on this phone (needs 6 GB of memory).", "This phone does not have enough memory for the on-device model. Suggested replies and drafts are not available here. The Jatayu button stays visible so this is clear.", "", false);
            case 5:
                return new LabeledValue("Jatayu AI is not available on this phone.", "Jatayu AI runs on this phone's own processor. This phone is not a supported type, so Jatayu AI stays off.", "", false);
            case 6:
                return new LabeledValue("Jatayu AI is not available in this install.", "Jatayu AI is not included in this install, so suggested replies and automatic replies stay off.", "", false);
            case 7:
                return new LabeledValue("There is not enough free storage for Jatayu AI.", CommunicatorUtils.insufficientStorageMessage(voiceDownloadSettings, 0L), "", false);
            case 8:
                return new LabeledValue("A network is needed to download Jatayu AI.", CommunicatorUtils.downloadHintFor(voiceDownloadSettings), "", false);
            case 9:
                return new LabeledValue("The Jatayu AI download did not finish.", "You can try again. The Jatayu button stays here.", "Download", false);
            default:
                return new LabeledValue("Jatayu AI needs a one-time download.", StringFormatter.concat("The on-device model is ", strDefaultModelSizeLabel, "."), "Download", false);
        }
    }

    /**
     * Ties a dialog to the activity. The DialogAutoDismisser is registered for application-wide
     * activity lifecycle callbacks, and the dialog's dismiss listener is given the same object.
     * run() is then called once straight away on the calling thread, so its first check does not
     * wait for a lifecycle event.
     */
    public static void bindDialogLifecycle(MainActivity mainActivity, Dialog dialog, BooleanSupplier booleanSupplier, Runnable runnable) {
        DialogAutoDismisser dialogAutoDismisser = new DialogAutoDismisser(new Handler(Looper.getMainLooper()), mainActivity, runnable, dialog, booleanSupplier);
        mainActivity.getApplication().registerActivityLifecycleCallbacks(dialogAutoDismisser);
        dialog.setOnDismissListener(new androidx.fragment.app.c(dialogAutoDismisser, 8));
        dialogAutoDismisser.run();
    }

    /**
     * Reads the local chat-draft list from the encrypted store. An empty string or unparsable JSON
     * gives an empty array, so callers can iterate without checks.
     */
    public static JSONArray loadLocalChats(Context context) {
        SecureStore secureStore = new SecureStore(context, "eagle_jatayu_local", "dw-jatayu-local-v1");
        String securePreference = secureStore.getSecurePreference("chats_v1", "[]");
        try {
            return new JSONArray(securePreference.isEmpty() ? "[]" : securePreference);
        } catch (Exception unused) {
            return new JSONArray();
        }
    }

    /**
     * Returns the stored draft state for one conversation, matching on the id truncated to 120
     * chars. An empty id, or no stored entry, returns a session with time 0 and an empty draft,
     * summary, language and tone. If several entries match, the first one in the list wins.
     */
    public static PrivateChatSession loadChatDraft(Context context, String str) {
        String strTruncateTo = CommunicatorUtils.truncateTo(120, str);
        if (strTruncateTo.isEmpty()) {
            return new PrivateChatSession(0L, strTruncateTo, "", "", "", "");
        }
        JSONArray localChats = loadLocalChats(context);
        for (int i = 0; i < localChats.length(); i++) {
            JSONObject jSONObjectOptJSONObject = localChats.optJSONObject(i);
            if (jSONObjectOptJSONObject != null && strTruncateTo.equals(jSONObjectOptJSONObject.optString("conversationId", ""))) {
                String strOptString = jSONObjectOptJSONObject.optString("conversationId", "");
                String strOptString2 = jSONObjectOptJSONObject.optString("lastDraft", "");
                String strOptString3 = jSONObjectOptJSONObject.optString("lastSummary", "");
                String strOptString4 = jSONObjectOptJSONObject.optString("language", "");
                String strOptString5 = jSONObjectOptJSONObject.optString("tone", "");
                long jOptLong = jSONObjectOptJSONObject.optLong("updatedAtMs", 0L);
                String strTruncateTo2 = CommunicatorUtils.truncateTo(120, strOptString);
                // The stored id is truncated again before use, and an empty result gives a fully
                // blank session.
                return strTruncateTo2.isEmpty() ? new PrivateChatSession(0L, "", "", "", "", "") : new PrivateChatSession(jOptLong, strTruncateTo2, strOptString2, strOptString3, strOptString4, strOptString5);
            }
        }
        return new PrivateChatSession(0L, strTruncateTo, "", "", "", "");
    }

    /**
     * Saves one conversation's draft state at the front of the stored list. Stored entries with
     * the same id are dropped, and the rest follow in their previous order, so the list is
     * most-recent-first. The loop stops at 40 entries in total: with 50 other entries stored, the
     * new one plus the first 39 are kept. An empty conversation id saves nothing.
     */
    public static void saveChatDraft(Context context, PrivateChatSession privateChatSession) {
        String str = privateChatSession.userId;
        if (str.isEmpty()) return;
        JSONArray localChats = loadLocalChats(context);
        JSONArray jSONArray = new JSONArray();
        JSONObject jSONObject = new JSONObject();
        // A failing put is swallowed, so a partly filled object can still be written.
        try {
            jSONObject.put("conversationId", str);
            jSONObject.put("lastDraft", (String) privateChatSession.account);
            jSONObject.put("lastSummary", (String) privateChatSession.service);
            jSONObject.put("language", (String) privateChatSession.chat);
            jSONObject.put("tone", (String) privateChatSession.activity);
            jSONObject.put("updatedAtMs", privateChatSession.generation);
        } catch (Exception unused) {
        }
        jSONArray.put(jSONObject);
        for (int i = 0; i < localChats.length(); i++) {
            JSONObject jSONObjectOptJSONObject = localChats.optJSONObject(i);
            if (jSONObjectOptJSONObject != null && !str.equals(jSONObjectOptJSONObject.optString("conversationId", ""))) {
                jSONArray.put(jSONObjectOptJSONObject);
                if (jSONArray.length() >= 40) {
                    break;
                }
            }
        }
        // The whole list is rewritten under one key, with the final true passed through to
        // putSecurePreference.
        new SecureStore(context, "eagle_jatayu_local", "dw-jatayu-local-v1").putSecurePreference("chats_v1", jSONArray.toString(), true);
    }

    /**
     * Finds the list position for an entry: the same object, the same title, or the same subtitle,
     * with titles and subtitles compared by equalsIgnoreCaseTrimmed. The first hit wins, and -1
     * means no match or a null argument.
     */
    public static int indexOfMatch(ArrayList<ChatMessage> arrayList, ChatMessage threadEntry) {
        if (arrayList != null && threadEntry != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                ChatMessage threadEntry2 = arrayList.get(i);
                if (threadEntry2 != null && (threadEntry2 == threadEntry || equalsIgnoreCaseTrimmed(threadEntry2.remoteId, threadEntry.remoteId) || equalsIgnoreCaseTrimmed(threadEntry2.clientMessageId, threadEntry.clientMessageId))) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static ChatMessage findMatchingMessage(ArrayList<ChatMessage> arrayList, ChatMessage threadEntry) {
        if (arrayList == null || threadEntry == null) return null;
        int iIndexOfMatch = indexOfMatch(arrayList, threadEntry);
        if (iIndexOfMatch < 0) {
            return null;
        }
        return arrayList.get(iIndexOfMatch);
    }

    /**
     * Prepares an entry before it is stored or sent. A blank subtitle gets a random UUID, so
     * indexOfMatch always has a non-blank subtitle to compare. An entry with no title whose state
     * is not already pending, sending or failed is set to pending; e.g. state 'Delivered' with a
     * blank title becomes 'pending'. An entry that has a title keeps its state.
     */
    public static void fillMessageDefaults(ChatMessage threadEntry) {
        String str;
        if (threadEntry == null) {
            return;
        }
        if (threadEntry.clientMessageId == null || threadEntry.clientMessageId.trim().isEmpty()) {
            threadEntry.clientMessageId = UUID.randomUUID().toString();
        }
        if (threadEntry.remoteId != null && !threadEntry.remoteId.trim().isEmpty()) {
            return;
        }
        if (threadEntry.deliveryState == null) {
            str = "";
        } else {
            str = threadEntry.deliveryState.trim().toLowerCase(Locale.US);
        }
        if ("pending".equals(str) || "sending".equals(str) || "failed".equals(str)) {
            return;
        }
        threadEntry.deliveryState = "pending";
    }

    /**
     * Copies what a second copy of a message knows into the first. Blank title, subtitle, tag and
     * note are filled in, attempts takes the larger count, state (with its receipts) moves only to
     * a higher delivery rank, and read only goes from false to true. Returns true if anything
     * changed, so callers can skip saving an unchanged entry. Example: own rank 2 and other rank 4
     * copies the other state; the reverse leaves the state alone.
     */
    public static boolean mergeMessage(ChatMessage threadEntry, ChatMessage threadEntry2) {
        if (threadEntry == null || threadEntry2 == null) return false;
        boolean changed;
        if (isBlank(threadEntry.remoteId) && !isBlank(threadEntry2.remoteId)) {
            threadEntry.remoteId = threadEntry2.remoteId;
            changed = true;
        } else {
            changed = false;
        }
        if (isBlank(threadEntry.clientMessageId) && !isBlank(threadEntry2.clientMessageId)) {
            threadEntry.clientMessageId = threadEntry2.clientMessageId;
            changed = true;
        }
        if (isBlank(threadEntry.tag) && !isBlank(threadEntry2.tag)) {
            threadEntry.tag = threadEntry2.tag;
            changed = true;
        }
        if (isBlank(threadEntry.note) && !isBlank(threadEntry2.note)) {
            threadEntry.note = threadEntry2.note;
            changed = true;
        }
        int attempts = threadEntry2.sendAttempts;
        if (attempts > threadEntry.sendAttempts) {
            threadEntry.sendAttempts = attempts;
            changed = true;
        }
        // Delivery states rank 1..4; anything else counts as 0.
        int iRankOf2 = ModeMapper.rankOf(CommunicatorUtils.messageStatusCode(threadEntry2));
        // Because unknown states map to 0, they can never replace a known state, which has a level
        // of at least 1.
        int otherLevel = iRankOf2 != 1 ? iRankOf2 != 2 ? iRankOf2 != 3 ? iRankOf2 != 4 ? 0 : 4 : 3 : 2 : 1;
        int iRankOf = ModeMapper.rankOf(CommunicatorUtils.messageStatusCode(threadEntry));
        int ownLevel = iRankOf != 1 ? iRankOf != 2 ? iRankOf != 3 ? iRankOf != 4 ? 0 : 4 : 3 : 2 : 1;
        if (otherLevel > ownLevel) {
            threadEntry.deliveryState = threadEntry2.deliveryState;
            // The receipts the rank is read from (CommunicatorUtils.messageStatusCode) come with it.
            threadEntry.deliveredAt = threadEntry2.deliveredAt;
            threadEntry.readAt = threadEntry2.readAt;
            threadEntry.readByCount = threadEntry2.readByCount;
            changed = true;
        }
        // read is never cleared here: a read entry stays read whichever copy arrives later.
        if (!threadEntry2.read || threadEntry.read) {
            return changed;
        }
        threadEntry.read = true;
        return true;
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * Applies edited text and an optional translation to the matching list entry, or to the passed
     * entry when the list has no match. An entry already marked encrypted accepts only the same
     * text (case-insensitive); otherwise it returns null with nothing changed. The text must not
     * be null, and when the translation is non-blank the mode string must not be null either.
     */
    public static ChatMessage applyEdit(ArrayList<ChatMessage> arrayList, ChatMessage threadEntry, String str, boolean z, String str2, String str3, boolean z2) {
        ChatMessage threadEntryFindMatchingMessage = findMatchingMessage(arrayList, threadEntry);
        if (threadEntryFindMatchingMessage != null) {
            threadEntry = threadEntryFindMatchingMessage;
        }
        String strTrim = str.trim();
        if (threadEntry.encrypted && !equalsIgnoreCaseTrimmed(threadEntry.targetLang, strTrim)) {
            return null;
        }
        String strTrim2 = str2 == null ? "" : str2.trim();
        String strNormalizeTranslationMode = CommunicatorUtils.normalizeTranslationMode(str3);
        // The translation counts as accepted only when z2 is false, the translation is non-blank,
        // and TranslationQualityChecker approves it against senderId and the text. Mode 'best'
        // uses isAcceptableTranslation; every other mode uses isFullyValid.
        boolean alreadyTranslated = !z2 && !strTrim2.isEmpty() && ("best".equals(strNormalizeTranslationMode) ? TranslationQualityChecker.isAcceptableTranslation(threadEntry.body, strTrim2, strTrim) : TranslationQualityChecker.isFullyValid(threadEntry.body, strTrim2, strTrim));
        // Field roles as written here: cc holds the text and bcc the translation. sourceUrl holds
        // the text again unless the translation was accepted, in which case it is empty. targetUrl
        // holds the trimmed mode when a translation exists. The encrypted flag can be set here but
        // never cleared.
        threadEntry.targetLang = strTrim;
        threadEntry.translation = strTrim2;
        threadEntry.encrypted = threadEntry.encrypted || z;
        threadEntry.sourceUrl = alreadyTranslated ? "" : strTrim;
        threadEntry.targetUrl = strTrim2.isEmpty() ? "" : str3.trim();
        return threadEntry;
    }

    /**
     * True only for an outgoing, unmuted entry with no title whose state is pending, sending or
     * failed; isRetryDue uses this as its first gate.
     */
    public static boolean isPendingOutgoing(ChatMessage threadEntry) {
        if (threadEntry == null || !threadEntry.mine || threadEntry.muted) {
            return false;
        }
        String strTrim = threadEntry.remoteId == null ? "" : threadEntry.remoteId.trim();
        if (!strTrim.isEmpty()) {
            return false;
        }
        if (threadEntry.deliveryState == null) {
            strTrim = "";
        } else {
            strTrim = threadEntry.deliveryState.trim().toLowerCase(Locale.US);
        }
        return "pending".equals(strTrim) || "sending".equals(strTrim) || "failed".equals(strTrim);
    }

    /**
     * True when the given value equals sourceUrl, ignoring case, and bcc is blank. str must not be
     * null, and an empty value never matches.
     */
    public static boolean matchesInviteTarget(ChatMessage threadEntry, String str) {
        String strTrim = str.trim();
        String str2 = threadEntry.sourceUrl == null ? "" : threadEntry.sourceUrl.trim();
        String str3 = threadEntry.translation != null ? threadEntry.translation.trim() : "";
        return !strTrim.isEmpty() && strTrim.equalsIgnoreCase(str2) && str3.isEmpty();
    }

    /**
     * Parses the entry's kind as an ISO-8601 time in epoch ms. Strings without a 'T' (84) are
     * rejected before any parsing. Instant.parse takes the UTC 'Z' form, and OffsetDateTime covers
     * numeric offsets such as +05:30. Anything unparsable returns Long.MIN_VALUE, which sorts
     * before every real time.
     */
    public static long parseTimestampMs(ChatMessage threadEntry) {
        String strTrim = (threadEntry == null || threadEntry.kind == null) ? "" : threadEntry.kind.trim();
        if (strTrim.isEmpty() || strTrim.indexOf(84) < 0) {
            return Long.MIN_VALUE;
        }
        try {
            return Instant.parse(strTrim).toEpochMilli();
        } catch (RuntimeException unused) {
            try {
                return OffsetDateTime.parse(strTrim).toInstant().toEpochMilli();
            } catch (RuntimeException unused2) {
                return Long.MIN_VALUE;
            }
        }
    }

    /**
     * Starts translating str from str2 to str3 and reports through the listener. Blank text
     * produces only a prompt message. When source and target are the same, the text comes back at
     * once as the result with an empty third value, and the service is not used. Otherwise a
     * TranslationManager is built from the context and backend client held in activityCallbacks and
     * asked to translate.
     */
    public static void requestTranslation(ActivityCallbacks activityCallbacks, String str, String str2, String str3, RemoteCallback eventListener) {
        if (str == null || str.trim().isEmpty()) {
            eventListener.onMessage("Ask Jatayu AI for a reply, a summary, or a draft first, then tap Translate.");
            return;
        }
        if (str2 != null && str2.equals(str3)) {
            eventListener.onEvent(str, str3, "");
            return;
        }
        BoundTaskCallback boundTaskCallback = new BoundTaskCallback((Object) eventListener, (Object) str3, (Object) str2);
        Context context = (Context) activityCallbacks.context;
        BackendClient backendClient = (BackendClient) activityCallbacks.argument;
        TranslationManager clientRestService = new TranslationManager(context, backendClient);
        try {
            // If the call throws before returning, the service is closed here. The error message
            // is delivered with an empty result, or the missing-translator explanation when the
            // error has no message, so the listener always hears back.
            clientRestService.translate(str, str2, str3, 0L, new ActivityCallbacks(boundTaskCallback, clientRestService));
        } catch (Throwable th) {
            clientRestService.close();
            String message = th.getMessage();
            boundTaskCallback.deliverPair("", (message == null || message.isEmpty()) ? describeTranslatorUnavailable(str2, str3) : message);
        }
    }

    /**
     * Applies one toolbar action to the selection. 'list' and 'numbered' work on whole lines, even
     * with only a cursor. Inline styles need a non-empty selection and return false otherwise. The
     * return value is true when text or spans changed, and false for a null field, an empty
     * selection, or an unknown or rejected style.
     */
    public static boolean applyFormatting(EditText editText, String str, String str2) {
        if (editText == null) return false;
        Editable editable = editText.getText();
        // The two selection ends are ordered and floored at 0, because the start can be after the
        // end when a selection is dragged backwards, and both are -1 when there is none.
        int iMax = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int iMax2 = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        if ("list".equals(str)) {
            // Clamp to the text, then widen both ends to line boundaries: back to the char after
            // the previous newline, and forward to the next newline or the end.
            int iMax3 = Math.max(0, Math.min(iMax, editable.length()));
            int iMax4 = Math.max(iMax3, Math.min(iMax2, editable.length()));
            while (iMax3 > 0 && editable.charAt(iMax3 - 1) != '\n') {
                iMax3--;
            }
            while (iMax4 < editable.length() && editable.charAt(iMax4) != '\n') {
                iMax4++;
            }
            // The -1 limit keeps trailing empty strings, so a selection ending on a blank line
            // keeps that line and the replacement has the same number of lines.
            String[] strArrSplit = editable.subSequence(iMax3, iMax4).toString().split("\\n", -1);
            int length = strArrSplit.length;
            // Bullets are removed only when every non-empty line already has one.
            int allBulleted = 1;
            for (int i2 = 0; i2 < length; i2++) {
                String str3 = strArrSplit[i2];
                if (!str3.isEmpty() && !str3.startsWith("• ")) {
                    allBulleted = 0;
                    break;
                }
            }
            StringBuilder sb = new StringBuilder();
            int i3 = 0;
            // Adding bullets puts '• ' on every line, including empty ones. Removing them takes
            // two chars off each bulleted line and leaves empty lines empty. Example: 'a' and '•
            // b' are not all bulleted, so the result is '• a' and '• b'.
            while (i3 < strArrSplit.length) {
                if (i3 > 0) {
                    sb.append('\n');
                }
                String str4 = strArrSplit[i3];
                if (str4.isEmpty()) {
                    sb.append(allBulleted != 0 ? "" : "• ");
                } else if (allBulleted == 0 || !str4.startsWith("• ")) {
                    if (allBulleted != 0 || str4.startsWith("• ")) {
                        sb.append(str4);
                    } else {
                        sb.append("• ");
                        sb.append(str4);
                    }
                } else {
                    sb.append(str4.substring(2));
                }
                i3++;
            }
            // replace keeps spans outside the range and lets Editable shift later span offsets.
            editable.replace(iMax3, iMax4, sb);
            return true;
        }
        // Uses the same line widening as bullets. A line counts as numbered when it is digits,
        // '.', whitespace, then anything; empty lines do not fail the all-numbered test.
        if ("numbered".equals(str)) {
            int iMax5 = Math.max(0, Math.min(iMax, editable.length()));
            int iMax6 = Math.max(iMax5, Math.min(iMax2, editable.length()));
            while (iMax5 > 0 && editable.charAt(iMax5 - 1) != '\n') {
                iMax5--;
            }
            while (iMax6 < editable.length() && editable.charAt(iMax6) != '\n') {
                iMax6++;
            }
            String[] strArrSplit2 = editable.subSequence(iMax5, iMax6).toString().split("\\n", -1);
            int length2 = strArrSplit2.length;
            int allNumbered = 1;
            for (int i4 = 0; i4 < length2; i4++) {
                String str5 = strArrSplit2[i4];
                if (!str5.isEmpty() && !str5.matches("\\d+\\.\\s+.*")) {
                    allNumbered = 0;
                    break;
                }
            }
            StringBuilder sb2 = new StringBuilder();
            int i5 = 1;
            // If every non-empty line was numbered, the numbers are stripped. Otherwise every
            // line, empty ones included, is renumbered from 1 after any old number is removed.
            // Example: 'x' and '3. y' become '1. x' and '2. y'.
            for (int i6 = 0; i6 < strArrSplit2.length; i6++) {
                if (i6 > 0) {
                    sb2.append('\n');
                }
                String str6 = strArrSplit2[i6];
                if (allNumbered != 0) {
                    sb2.append(str6.replaceFirst("^\\d+\\.\\s+", ""));
                } else if (str6.isEmpty()) {
                    sb2.append(i5);
                    sb2.append(". ");
                    i5++;
                } else {
                    sb2.append(i5);
                    sb2.append(". ");
                    sb2.append(str6.replaceFirst("^\\d+\\.\\s+", ""));
                    i5++;
                }
            }
            editable.replace(iMax5, iMax6, sb2);
            return true;
        }
        if (iMax >= iMax2) {
            return false;
        }
        // 'clear' removes every formatting span type this editor creates that overlaps the
        // selection. A span that reaches outside the selection is removed whole, not trimmed.
        if ("clear".equals(str)) {
            for (StyleSpan styleSpan : editable.getSpans(iMax, iMax2, StyleSpan.class)) {
                editable.removeSpan(styleSpan);
            }
            for (StrikethroughSpan strikethroughSpan : editable.getSpans(iMax, iMax2, StrikethroughSpan.class)) {
                editable.removeSpan(strikethroughSpan);
            }
            for (UnderlineSpan underlineSpan : editable.getSpans(iMax, iMax2, UnderlineSpan.class)) {
                editable.removeSpan(underlineSpan);
            }
            for (TypefaceSpan typefaceSpan : editable.getSpans(iMax, iMax2, TypefaceSpan.class)) {
                editable.removeSpan(typefaceSpan);
            }
            for (URLSpan uRLSpan : editable.getSpans(iMax, iMax2, URLSpan.class)) {
                editable.removeSpan(uRLSpan);
            }
            for (LinkSpan linkSpan : editable.getSpans(iMax, iMax2, LinkSpan.class)) {
                editable.removeSpan(linkSpan);
            }
            return true;
        }
        CharacterStyle characterStyleCreateSpanForStyle = createSpanForStyle(str, str2);
        if (characterStyleCreateSpanForStyle == null) {
            return false;
        }
        // Existing spans of the same kind that overlap the selection are removed first, so styles
        // do not stack. For bold and italic the style bit is tested, so a bold-italic span (3) is
        // removed by either action.
        if ("bold".equals(str) || "italic".equals(str)) {
            int i7 = "bold".equals(str) ? 1 : 2;
            for (StyleSpan styleSpan2 : editable.getSpans(iMax, iMax2, StyleSpan.class)) {
                if ((styleSpan2.getStyle() & i7) != 0) {
                    editable.removeSpan(styleSpan2);
                }
            }
        } else {
            if ("strike".equals(str)) {
                for (StrikethroughSpan strikethroughSpan2 : editable.getSpans(iMax, iMax2, StrikethroughSpan.class)) {
                    editable.removeSpan(strikethroughSpan2);
                }
            } else if ("underline".equals(str)) {
                for (UnderlineSpan underlineSpan2 : editable.getSpans(iMax, iMax2, UnderlineSpan.class)) {
                    editable.removeSpan(underlineSpan2);
                }
            } else if ("code".equals(str)) {
                for (TypefaceSpan typefaceSpan2 : editable.getSpans(iMax, iMax2, TypefaceSpan.class)) {
                    if ("monospace".equalsIgnoreCase(typefaceSpan2.getFamily())) {
                        editable.removeSpan(typefaceSpan2);
                    }
                }
            } else if ("link".equals(str)) {
                for (URLSpan uRLSpan2 : editable.getSpans(iMax, iMax2, URLSpan.class)) {
                    editable.removeSpan(uRLSpan2);
                }
            } else if ("mention".equals(str)) {
                for (LinkSpan linkSpan2 : editable.getSpans(iMax, iMax2, LinkSpan.class)) {
                    editable.removeSpan(linkSpan2);
                }
            }
        }
        // 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so typing at either edge does not extend the style. The
        // cursor then moves to the end of the styled range.
        editable.setSpan(characterStyleCreateSpanForStyle, iMax, iMax2, 33);
        editText.setSelection(iMax2);
        return true;
    }

    /**
     * Serializes formatting to a JSON array of objects with type, start, end and an optional href,
     * the format applyStoredSpans reads back. A StyleSpan that is both bold and italic gives two
     * entries. Only monospace TypefaceSpans become 'code', mentions need a valid handle, and links
     * must pass isHttpUrl, so nothing that createSpanForStyle would reject is saved.
     */
    public static String buildSpanJson(SpannableStringBuilder spannableStringBuilder) {
        ArrayList<TypedLabel> arrayList = new ArrayList<>();
        int length = spannableStringBuilder.length();
        for (StyleSpan styleSpan : spannableStringBuilder.getSpans(0, length, StyleSpan.class)) {
            int style = styleSpan.getStyle();
            if ((style & 1) != 0) {
                addSpanRange(arrayList, spannableStringBuilder, styleSpan, "bold", "");
            }
            if ((style & 2) != 0) {
                addSpanRange(arrayList, spannableStringBuilder, styleSpan, "italic", "");
            }
        }
        for (StrikethroughSpan strikethroughSpan : spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), StrikethroughSpan.class)) {
            addSpanRange(arrayList, spannableStringBuilder, strikethroughSpan, "strike", "");
        }
        for (UnderlineSpan underlineSpan : spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), UnderlineSpan.class)) {
            addSpanRange(arrayList, spannableStringBuilder, underlineSpan, "underline", "");
        }
        for (TypefaceSpan typefaceSpan : spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), TypefaceSpan.class)) {
            if ("monospace".equalsIgnoreCase(typefaceSpan.getFamily())) {
                addSpanRange(arrayList, spannableStringBuilder, typefaceSpan, "code", "");
            }
        }
        for (LinkSpan linkSpan : spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), LinkSpan.class)) {
            String text = linkSpan.text;
            String strHandle = text == null ? "" : text.trim();
            // The profile-link prefix is added back here, the reverse of the substring in
            // createSpanForStyle.
            String strHref = HandleUtils.isValidHandle(strHandle) ? StringFormatter.join("eagle://profile/", strHandle) : "";
            if (!strHref.isEmpty()) {
                addSpanRange(arrayList, spannableStringBuilder, linkSpan, "mention", strHref);
            }
        }
        for (URLSpan uRLSpan : spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class)) {
            if (isHttpUrl(uRLSpan.getURL())) {
                addSpanRange(arrayList, spannableStringBuilder, uRLSpan, "link", uRLSpan.getURL());
            }
        }
        // Entries are sorted with these comparators before the 64-entry cap, so which entries
        // survive depends on that order, not on the order in which spans were found.
        arrayList.sort(Comparator.comparingInt(new IntKeyComparator(6)).thenComparingInt(new IntKeyComparator(7)).thenComparing(new ai.onnxruntime.a_2(14)));
        JSONArray jSONArray = new JSONArray();
        for (int i4 = 0; i4 < Math.min(arrayList.size(), 64); i4++) {
            TypedLabel typedLabel = arrayList.get(i4);
            JSONObject jSONObject = new JSONObject();
            try {
                // TypedLabel fields map as text to type, kind to start, rank to end and hint to
                // href. href is written only when non-empty, which happens only for links and
                // mentions.
                jSONObject.put("type", typedLabel.text);
                jSONObject.put("start", typedLabel.kind);
                jSONObject.put("end", typedLabel.rank);
                if (!typedLabel.hint.isEmpty()) {
                    jSONObject.put("href", typedLabel.hint);
                }
                jSONArray.put(jSONObject);
            } catch (Exception unused) {
            }
        }
        return jSONArray.toString();
    }

    /**
     * Produces the text to send plus its span JSON. Leading and trailing whitespace is cut first.
     * The SpannableStringBuilder copy keeps the spans, with offsets relative to the trimmed text:
     * '  hi' with bold on 2..4 becomes 'hi' with bold on 0..2. A null editable gives empty text
     * and '[]'.
     */
    public static Payload extractTextAndSpans(Editable editable) {
        if (editable == null) {
            return new Payload("", "[]");
        }
        int length = editable.length();
        int i = 0;
        while (i < length && Character.isWhitespace(editable.charAt(i))) {
            i++;
        }
        while (length > i && Character.isWhitespace(editable.charAt(length - 1))) {
            length--;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(editable.subSequence(i, length));
        return new Payload(spannableStringBuilder.toString(), buildSpanJson(spannableStringBuilder));
    }

    /**
     * Rebuilds a styled string from text and span JSON. JSON longer than 32768 chars is ignored,
     * and at most 64 entries are read. Offsets are clamped to the text: start 5 and end 99 on a
     * 10-char text become 5..10, and a missing start reads as -1 and becomes 0. Empty or reversed
     * ranges and unknown types are skipped. Any parse error returns the plain text with no spans,
     * dropping any already applied.
     */
    public static SpannableString applyStoredSpans(String str, String str2) {
        if (str == null) {
            str = "";
        }
        SpannableString spannableString = new SpannableString(str);
        if (!str.isEmpty() && str2 != null && str2.length() <= 32768) {
            try {
                JSONArray jSONArray = new JSONArray(str2);
                int iMin = Math.min(jSONArray.length(), 64);
                for (int i = 0; i < iMin; i++) {
                    JSONObject jSONObjectOptJSONObject = jSONArray.optJSONObject(i);
                    if (jSONObjectOptJSONObject != null) {
                        int iMax = Math.max(0, Math.min(str.length(), jSONObjectOptJSONObject.optInt("start", -1)));
                        int iMax2 = Math.max(0, Math.min(str.length(), jSONObjectOptJSONObject.optInt("end", -1)));
                        if (iMax < iMax2) {
                            CharacterStyle characterStyleCreateSpanForStyle = createSpanForStyle(jSONObjectOptJSONObject.optString("type"), jSONObjectOptJSONObject.optString("href"));
                            if (characterStyleCreateSpanForStyle != null) {
                                spannableString.setSpan(characterStyleCreateSpanForStyle, iMax, iMax2, 33);
                            }
                        }
                    }
                }
            } catch (Exception unused) {
                return new SpannableString(str);
            }
        }
        return spannableString;
    }

    /**
     * Prepares text for display in three steps: stored spans first, then mention spans swapped for
     * clickable ItemClickListener spans bound to the callback, then links found automatically.
     * Mask 7 asks Linkify for web addresses (1), email addresses (2) and phone numbers (4).
     */
    public static SpannableString buildLinkedText(String str, String str2, ModelDataCallback modelDataCallback) {
        SpannableString spannableStringApplyStoredSpans = applyStoredSpans(str, str2);
        if (spannableStringApplyStoredSpans.length() == 0) {
            return spannableStringApplyStoredSpans;
        }
        for (LinkSpan linkSpan : spannableStringApplyStoredSpans.getSpans(0, spannableStringApplyStoredSpans.length(), LinkSpan.class)) {
            int spanStart = spannableStringApplyStoredSpans.getSpanStart(linkSpan);
            int spanEnd = spannableStringApplyStoredSpans.getSpanEnd(linkSpan);
            spannableStringApplyStoredSpans.removeSpan(linkSpan);
            if (spanStart >= 0 && spanEnd > spanStart) {
                spannableStringApplyStoredSpans.setSpan(new ItemClickListener(linkSpan.text, modelDataCallback), spanStart, spanEnd, 33);
            }
        }
        // Linkify runs on a plain copy so it cannot disturb the stored spans; only the ranges it
        // finds are carried back.
        SpannableString spannableString = new SpannableString(spannableStringApplyStoredSpans.toString());
        Linkify.addLinks(spannableString, 7);
        // Collected once, before the loop. URLSpan is itself a ClickableSpan, so stored links and
        // mentions both block any detected link that overlaps them.
        ClickableSpan[] clickableSpanArr = spannableStringApplyStoredSpans.getSpans(0, spannableStringApplyStoredSpans.length(), ClickableSpan.class);
        // Detected links are added only where no clickable span already covers the text.
        for (URLSpan uRLSpan : spannableString.getSpans(0, spannableString.length(), URLSpan.class)) {
            int spanStart = spannableString.getSpanStart(uRLSpan);
            int spanEnd = spannableString.getSpanEnd(uRLSpan);
            if (spanStart < 0 || spanEnd <= spanStart) {
                continue;
            }
            boolean overlaps = false;
            for (ClickableSpan clickableSpan : clickableSpanArr) {
                int spanStart2 = spannableStringApplyStoredSpans.getSpanStart(clickableSpan);
                int spanEnd2 = spannableStringApplyStoredSpans.getSpanEnd(clickableSpan);
                if (spanStart2 < spanEnd && spanEnd2 > spanStart) {
                    overlaps = true;
                    break;
                }
            }
            if (!overlaps) {
                spannableStringApplyStoredSpans.setSpan(new URLSpan(uRLSpan.getURL()), spanStart, spanEnd, 33);
            }
        }
        return spannableStringApplyStoredSpans;
    }

    /**
     * Turns a picked image into a JSON object holding a JPEG data URL of at most 96 KiB, with
     * empty alt text. Steps: read the bounds only, decode with a power-of-two sample size, scale
     * to the exact limits, apply the EXIF orientation, flatten onto white, then compress. Errors
     * while reading bounds or during the first decode propagate to the caller. Failures from the
     * scaling step on, including an image that will not fit, return null.
     */
    public static JSONObject encodeImageAsDataUrl(MainActivity mainActivity, Uri uri) throws IOException {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStreamOpenInputStream = mainActivity.getContentResolver().openInputStream(uri);
        int i = 0;
        try {
            BitmapFactory.decodeStream(inputStreamOpenInputStream, null, options);
            if (inputStreamOpenInputStream != null) {
                inputStreamOpenInputStream.close();
            }
            // A zero or negative size means the stream did not decode as an image; requireFormRule
            // is given the user-facing message for that case.
            AppPrefs.requireFormRule("Choose a readable image.", options.outWidth > 0 && options.outHeight > 0);
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = 1;
            // Doubles the sample size until each side is at most 1600 and the pixel count at most
            // 2,000,000. The count is computed in long so large sides cannot overflow int.
            // Example: 4000x3000 needs sample size 4, giving 1000x750 = 750,000 pixels.
            while (true) {
                int i2 = options.outWidth;
                int i3 = options2.inSampleSize;
                int outHeight = options.outHeight;
                if (i2 / i3 <= 1600 && outHeight / i3 <= 1600 && ((long) (i2 / i3)) * (outHeight / i3) <= 2000000L) {
                    break;
                }
                options2.inSampleSize = i3 * 2;
            }
            // A fresh stream is opened because the bounds pass used up and closed the first one.
            InputStream inputStreamOpenInputStream2 = mainActivity.getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(inputStreamOpenInputStream2, null, options2);
                if (inputStreamOpenInputStream2 != null) {
                    inputStreamOpenInputStream2.close();
                }
                AppPrefs.requireFormRule("Choose a readable image.", bitmap != null);
            } catch (Throwable th) {
                if (inputStreamOpenInputStream2 != null) {
                    try {
                        inputStreamOpenInputStream2.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (Throwable th3) {
            if (inputStreamOpenInputStream != null) {
                try {
                    inputStreamOpenInputStream.close();
                } catch (Throwable th4) {
                    th3.addSuppressed(th4);
                }
            }
            throw th3;
        }
        try {
            // Exact scale factor: the smaller of 1600 over the longer side and the square root of
            // 2,000,000 over the area, never above 1. Example: a 2000x1200 bitmap gives min(0.8,
            // about 0.913) = 0.8, so it becomes 1600x960.
            double dSqrt = Math.min(1.0d, Math.min(1600.0d / Math.max(bitmap.getWidth(), bitmap.getHeight()), Math.sqrt(2000000.0d / (bitmap.getWidth() * ((long) bitmap.getHeight())))));
            if (dSqrt < 1.0d) {
                Bitmap bitmapCreateScaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * dSqrt)), Math.max(1, (int) (bitmap.getHeight() * dSqrt)), true);
                if (bitmapCreateScaledBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = bitmapCreateScaledBitmap;
                }
            }
            try {
                InputStream inputStreamOpenInputStream3 = mainActivity.getContentResolver().openInputStream(uri);
                try {
                    // EXIF is read from a third stream. The values are the standard orientations:
                    // 2 mirror, 3 rotate 180, 4 rotate 180 then mirror, 5 mirror then rotate 270, 6
                    // rotate 90, 7 mirror then rotate 90, 8 rotate 270. 1, or a missing tag,
                    // leaves the matrix at identity and skips the copy.
                    int attributeInt = new ExifInterface(inputStreamOpenInputStream3).getAttributeInt("Orientation", 1);
                    Matrix matrix = new Matrix();
                    if (attributeInt == 2 || attributeInt == 5 || attributeInt == 7) {
                        matrix.postScale(-1.0f, 1.0f);
                    }
                    if (attributeInt == 3 || attributeInt == 4) {
                        matrix.postRotate(180.0f);
                    }
                    if (attributeInt == 6 || attributeInt == 7) {
                        matrix.postRotate(90.0f);
                    }
                    if (attributeInt == 8 || attributeInt == 5) {
                        matrix.postRotate(270.0f);
                    }
                    if (attributeInt == 4) {
                        matrix.postScale(-1.0f, 1.0f);
                    }
                    if (!matrix.isIdentity()) {
                        Bitmap bitmapCreateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        if (bitmapCreateBitmap != bitmap) {
                            bitmap.recycle();
                            bitmap = bitmapCreateBitmap;
                        }
                    }
                    if (inputStreamOpenInputStream3 != null) {
                        inputStreamOpenInputStream3.close();
                    }
                    // JPEG has no alpha, so the image is drawn onto an opaque RGB_565 bitmap
                    // filled with white (-1) first; transparent areas come out white rather than
                    // black.
                    Bitmap bitmapCreateBitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmapCreateBitmap2);
                    canvas.drawColor(-1);
                    canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                    bitmap.recycle();
                    Bitmap bitmap2 = bitmapCreateBitmap2;
                    // Lower the JPEG quality first, then shrink the image, until it fits in 96 KiB.
                    while (i < 12) {
                        // Tries qualities 85, 75, 65, 55 and 45. If none fits in 98304 bytes, the
                        // image shrinks to three quarters of its size and the qualities are tried
                        // again, for up to 12 rounds. Base64 flag 2 is NO_WRAP, so the data URL
                        // has no line breaks.
                        for (int quality = 85; quality >= 45; quality -= 10) {
                            try {
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                bitmap2.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                                if (byteArrayOutputStream.size() <= 98304) {
                                    JSONObject jSONObjectPut = new JSONObject().put("dataUrl", "data:image/jpeg;base64," + Base64.encodeToString(byteArrayOutputStream.toByteArray(), 2)).put("alt", "");
                                    bitmap2.recycle();
                                    return jSONObjectPut;
                                }
                            } catch (Throwable th5) {
                                bitmap2.recycle();
                                throw th5;
                            }
                        }
                        // If createScaledBitmap returns the same object, the image cannot get any
                        // smaller, so the loop stops instead of repeating the same sizes.
                        Bitmap bitmapCreateScaledBitmap2 = Bitmap.createScaledBitmap(bitmap2, Math.max(1, bitmap2.getWidth() * 3 / 4), Math.max(1, bitmap2.getHeight() * 3 / 4), true);
                        if (bitmapCreateScaledBitmap2 == bitmap2) {
                            break;
                        }
                        bitmap2.recycle();
                        i++;
                        bitmap2 = bitmapCreateScaledBitmap2;
                    }
                    throw new IllegalArgumentException("Choose a simpler image under 96 KiB.");
                } catch (Throwable th6) {
                    if (inputStreamOpenInputStream3 != null) {
                        try {
                            inputStreamOpenInputStream3.close();
                        } catch (Throwable th7) {
                            th6.addSuppressed(th7);
                        }
                    }
                    throw th6;
                }
            } catch (IOException unused) {
                return null;
            } catch (Throwable th8) {
                bitmap.recycle();
                return null;
            }
        } catch (Throwable unused2) {
            return null;
        }
    }

    /**
     * Checks and decodes a stored data URL, the reverse of encodeImageAsDataUrl, with the same
     * limits: JPEG or PNG prefix, a capped string length, at most 98304 decoded bytes, sides up to
     * 1600 and at most 2,000,000 pixels. Any exception, including a missing dataUrl key, returns
     * null.
     */
    public static Bitmap decodeDataUrlBitmap(JSONObject jSONObject, int i) {
        try {
            String string = jSONObject.getString("dataUrl");
            AppPrefs.requireFormRule("Invalid image.", string.startsWith("data:image/jpeg;base64,") || string.startsWith("data:image/png;base64,"));
            AppPrefs.requireFormRule("Invalid image.", string.length() <= 131110);
            // Everything after the first comma is the Base64 payload.
            byte[] bArrDecode = Base64.decode(string.substring(string.indexOf(44) + 1), 0);
            AppPrefs.requireFormRule("Invalid image.", bArrDecode.length <= 98304);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bArrDecode, 0, bArrDecode.length, options);
            AppPrefs.requireFormRule("Invalid image.", options.outWidth > 0 && options.outHeight > 0 && options.outWidth <= 1600 && options.outHeight <= 1600 && ((long) options.outWidth) * ((long) options.outHeight) <= 2000000);
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = 1;
            // The sample size doubles while the longer side divided by it is still more than twice
            // the requested size i. Example: i = 480 and a 1600-px-wide image: 1600 > 960 gives 2,
            // and 800 <= 960 stops the loop.
            while (Math.max(options.outWidth, options.outHeight) / options2.inSampleSize > i * 2) {
                options2.inSampleSize *= 2;
            }
            return BitmapFactory.decodeByteArray(bArrDecode, 0, bArrDecode.length, options2);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Decides whether a stuck outgoing entry should be sent again at time j. An entry with no
     * retries yet, or with no creation time, is due at once. Otherwise the wait is measured from
     * createdAt, not from the last attempt. Example: retryCount 3 waits 20, 40, then 80 s, so it
     * is due 80,000 ms after createdAt; retryCount 6 reaches 320 s and is capped at 300,000 ms.
     */
    public static boolean isRetryDue(ChatMessage threadEntry, long j) {
        if (!isPendingOutgoing(threadEntry)) {
            return false;
        }
        if (threadEntry.sendAttempts <= 0 || threadEntry.createdAt <= 0) {
            return true;
        }
        long j2 = j - threadEntry.createdAt;
        // Backoff starts at 20 s and doubles per retry, capped at 5 minutes.
        long jMin = 0;
        if (threadEntry.sendAttempts > 0) {
            jMin = 20000;
            for (int i = 1; i < threadEntry.sendAttempts && jMin < 300000; i++) {
                jMin = Math.min(300000L, jMin * 2);
            }
        }
        return j2 >= jMin;
    }

    /**
     * Lists the downloadable on-device models as an unmodifiable list in display order.
     * Translation entries add up the sizes of the direction models they bundle. The speech entry
     * sums the timeoutMicros field of the first five whisperModelFiles entries as its byte total,
     * skipping null slots; the array must hold at least five entries.
     */
    public static List buildModelCatalog() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new ChatTarget("chat", "chat", "Jatayu AI chat", "Suggested replies and optional automatic replies, on this phone.", 396705472L, CommunicatorUtils.defaultModelSizeLabel(), "Needs about 6 GB of memory."));
        arrayList.add(new ChatTarget("form", "forms", "Jatayu AI forms", "Drafts forms and approval processes for you to review before anything is saved.", 1117320768L, CommunicatorUtils.formatBytes(1117320768L), "Needs about 8 GB of memory."));
        arrayList.add(new ChatTarget("m2m100-zh", "translation", "English \u2194 ".concat("Chinese"), "On-device translation in both directions: English to Chinese, and Chinese to English.", ModelManager.ENGLISH_TO_CHINESE.totalBytes + ModelManager.CHINESE_TO_ENGLISH.totalBytes, CommunicatorUtils.formatBytes(ModelManager.ENGLISH_TO_CHINESE.totalBytes + ModelManager.CHINESE_TO_ENGLISH.totalBytes), "Runs on this phone once downloaded."));
        arrayList.add(new ChatTarget("m2m100-ko", "translation", "Korean translator (M2M100)", "On-device translation between Korean and English.", ModelManager.KOREAN_ENGLISH.totalBytes, CommunicatorUtils.formatBytes(ModelManager.KOREAN_ENGLISH.totalBytes), "Runs on this phone once downloaded."));
        arrayList.add(new ChatTarget("indictrans2", "translation", "Indic languages (IndicTrans2)", "On-device translation for Indic languages, with English as a bridge.", ModelManager.ENGLISH_TO_INDIC.totalBytes + ModelManager.INDIC_TO_ENGLISH.totalBytes + ModelManager.INDIC_TO_INDIC.totalBytes, CommunicatorUtils.formatBytes(ModelManager.ENGLISH_TO_INDIC.totalBytes + ModelManager.INDIC_TO_ENGLISH.totalBytes + ModelManager.INDIC_TO_INDIC.totalBytes), "Runs on this phone once downloaded."));
        ModelFile[] smartReplyTaskArr = AppPrefs.whisperModelFiles;
        long j = 0;
        for (int i = 0; i < 5; i++) {
            ModelFile smartReplyTask = smartReplyTaskArr[i];
            if (smartReplyTask != null) {
                j += smartReplyTask.bytes;
            }
        }
        arrayList.add(new ChatTarget("whisper-tiny", "speech", "Speech transcription", "Turn a voice note into text on this phone.", j, CommunicatorUtils.formatBytes(j), "Downloaded the first time you transcribe a voice note."));
        return Collections.unmodifiableList(arrayList);
    }

    /**
     * Reads raw PCM straight from the extractor when the track needs no codec. Encoding 2 is
     * 16-bit integer PCM and 4 is float PCM, the only two accepted; a missing key means 16-bit.
     * multiHandler.run() is called at the top of every pass and handed to each feed.
     */
    public static float[] readPcmSamples(MediaExtractor mediaExtractor, MediaFormat mediaFormat, MultiHandler multiHandler) {
        int integer = mediaFormat.containsKey("pcm-encoding") ? mediaFormat.getInteger("pcm-encoding") : 2;
        if (integer != 2 && integer != 4) {
            throw new IllegalArgumentException("This PCM encoding is unsupported.");
        }
        PcmAudioEncoder pcmAudioEncoder = new PcmAudioEncoder(mediaFormat.getInteger("sample-rate"), mediaFormat.getInteger("channel-count"), integer == 4);
        ByteBuffer byteBufferAllocate = ByteBuffer.allocate(65536);
        // A hard 120 s wall-clock deadline on elapsedRealtime, which keeps counting through deep
        // sleep and ignores changes to the clock.
        long jElapsedRealtime = SystemClock.elapsedRealtime() + 120000;
        while (true) {
            multiHandler.run();
            if (SystemClock.elapsedRealtime() > jElapsedRealtime) {
                throw new IllegalArgumentException("Audio decoding timed out.");
            }
            AppPrefs.validateVoiceLength(mediaExtractor.getSampleTime());
            // Sample flag 2 is SAMPLE_FLAG_ENCRYPTED; protected content is refused.
            if ((mediaExtractor.getSampleFlags() & 2) != 0) {
                throw new IllegalArgumentException("Protected audio cannot be transcribed.");
            }
            byteBufferAllocate.clear();
            // A negative return means there are no more samples, and the loop then finishes the
            // encoder. It also finishes when advance() reports no next sample.
            int sampleData = mediaExtractor.readSampleData(byteBufferAllocate, 0);
            if (sampleData >= 0) {
                if (sampleData > byteBufferAllocate.capacity()) {
                    throw new IllegalArgumentException("Audio frame exceeds the decoder limit.");
                }
                byteBufferAllocate.position(0);
                byteBufferAllocate.limit(sampleData);
                pcmAudioEncoder.feedPcm(byteBufferAllocate, multiHandler);
                if (mediaExtractor.advance()) {
                    continue;
                }
            }
            return pcmAudioEncoder.finish();
        }
    }

    /**
     * Decodes an audio file to samples for transcription. The file size is checked first, then the
     * first track with an audio MIME type is selected. Raw PCM goes through readPcmSamples, and
     * anything else through a MediaCodec decoder asked for 16-bit PCM. The codec and extractor are
     * released on every path. Checked exceptions leave through sneakyThrow unchanged, so callers
     * see the original exception type without a throws clause.
     */
    public static float[] decodeM4AAudio(File file, MultiHandler multiHandler) {
        try {
            AppPrefs.validateAudioSize(file.length());
            MediaExtractor mediaExtractor = new MediaExtractor();
            MediaCodec mediaCodec = null;
            float[] samples;
            try {
                multiHandler.run();
                mediaExtractor.setDataSource(file.getAbsolutePath());
                // DRM init data marks a protected file, which is refused before any decoding.
                if (mediaExtractor.getDrmInitData() != null) {
                    throw new IllegalArgumentException("Protected audio cannot be transcribed.");
                }
                MediaFormat mediaFormat = null;
                for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                    MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                    String string = trackFormat.getString("mime");
                    if (string != null && string.startsWith("audio/")) {
                        mediaExtractor.selectTrack(i);
                        mediaFormat = trackFormat;
                        break;
                    }
                }
                if (mediaFormat == null) {
                    throw new IllegalArgumentException("No supported audio track was found.");
                }
                if (mediaFormat.containsKey("durationUs")) {
                    AppPrefs.validateVoiceLength(mediaFormat.getLong("durationUs"));
                }
                if ("audio/raw".equals(mediaFormat.getString("mime"))) {
                    samples = readPcmSamples(mediaExtractor, mediaFormat, multiHandler);
                } else {
                    // Asks the decoder for 16-bit PCM output. The output format is still checked
                    // when it arrives, because the codec reports its actual format then.
                    mediaFormat.setInteger("pcm-encoding", 2);
                    mediaCodec = MediaCodec.createDecoderByType(mediaFormat.getString("mime"));
                    mediaCodec.configure(mediaFormat, null, null, 0);
                    mediaCodec.start();
                    PcmAudioEncoder pcmAudioEncoder = null;
                    String str = "";
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    long jElapsedRealtime = SystemClock.elapsedRealtime();
                    boolean z = false;
                    boolean z2 = false;
                    long jElapsedRealtime2 = jElapsedRealtime;
                    // Feeds input and drains output in one loop until an output buffer carries end
                    // of stream. Each dequeue waits 10000 µs (10 ms), so multiHandler.run() and
                    // the deadline checks run often.
                    while (!z2) {
                        multiHandler.run();
                        long jElapsedRealtime3 = SystemClock.elapsedRealtime();
                        // Give up after two minutes overall or 15 seconds without progress.
                        if (jElapsedRealtime3 - jElapsedRealtime > 120000 || jElapsedRealtime3 - jElapsedRealtime2 > 15000) {
                            // The progress clock resets after any pass that queued input or
                            // handled an output buffer or format change. Passes in which both
                            // dequeues come back empty do not reset it.
                            throw new IllegalArgumentException("The audio decoder did not finish. This format may be unsupported.");
                        }
                        if (!z) {
                            int iDequeueInputBuffer = mediaCodec.dequeueInputBuffer(10000L);
                            if (iDequeueInputBuffer >= 0) {
                                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(iDequeueInputBuffer);
                                if (inputBuffer == null) {
                                    throw new IllegalArgumentException("Audio decoder input is unavailable.");
                                }
                                inputBuffer.clear();
                                if ((mediaExtractor.getSampleFlags() & 2) != 0) {
                                    throw new IllegalArgumentException("Protected audio cannot be transcribed.");
                                }
                                int sampleData = mediaExtractor.readSampleData(inputBuffer, 0);
                                long jMax = Math.max(0L, mediaExtractor.getSampleTime());
                                AppPrefs.validateVoiceLength(jMax);
                                // A negative read means the input has ended. An empty buffer with
                                // flag 4 (BUFFER_FLAG_END_OF_STREAM) is queued, and no input is
                                // sent after it. The presentation time is floored at 0 and checked
                                // against the voice length limit.
                                mediaCodec.queueInputBuffer(iDequeueInputBuffer, 0, Math.max(0, sampleData), jMax, sampleData < 0 ? 4 : 0);
                                z = sampleData < 0;
                                if (!z) {
                                    mediaExtractor.advance();
                                }
                                jElapsedRealtime2 = jElapsedRealtime3;
                            }
                        }
                        int iDequeueOutputBuffer = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000L);
                        // -2 is INFO_OUTPUT_FORMAT_CHANGED. The first format creates the encoder,
                        // and a later one must produce the same 'rate:channels:encoding' key, so
                        // samples in two formats are never joined.
                        if (iDequeueOutputBuffer == -2) {
                            MediaFormat outputFormat = mediaCodec.getOutputFormat();
                            int integer = outputFormat.getInteger("sample-rate");
                            int integer2 = outputFormat.getInteger("channel-count");
                            int integer3 = outputFormat.containsKey("pcm-encoding") ? outputFormat.getInteger("pcm-encoding") : 2;
                            if (integer3 != 2 && integer3 != 4) {
                                throw new IllegalArgumentException("This PCM encoding is unsupported.");
                            }
                            String string2 = integer + ":" + integer2 + ":" + integer3;
                            if (pcmAudioEncoder != null && !str.equals(string2)) {
                                throw new IllegalArgumentException("Audio with changing formats is unsupported.");
                            }
                            if (pcmAudioEncoder == null) {
                                pcmAudioEncoder = new PcmAudioEncoder(integer, integer2, integer3 == 4);
                            }
                            str = string2;
                        } else {
                            // Other negative values, such as INFO_TRY_AGAIN_LATER (-1), carry no
                            // buffer.
                            if (iDequeueOutputBuffer < 0) {
                                continue;
                            }
                            try {
                                AppPrefs.validateVoiceLength(bufferInfo.presentationTimeUs);
                                // Flag 2 is BUFFER_FLAG_CODEC_CONFIG; such buffers hold codec
                                // setup, not audio. The offset and size are checked against the
                                // buffer's capacity before slicing, and data arriving before the
                                // first format change is refused.
                                if (bufferInfo.size > 0 && (bufferInfo.flags & 2) == 0) {
                                    ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(iDequeueOutputBuffer);
                                    if (pcmAudioEncoder == null || outputBuffer == null || bufferInfo.offset < 0 || bufferInfo.size > outputBuffer.capacity() - bufferInfo.offset) {
                                        throw new IllegalArgumentException("Invalid decoded audio.");
                                    }
                                    outputBuffer.position(bufferInfo.offset);
                                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                    pcmAudioEncoder.feedPcm(outputBuffer.slice(), multiHandler);
                                }
                                z2 = (bufferInfo.flags & 4) != 0;
                            } finally {
                                // Every dequeued output buffer must be handed back, even when
                                // validation throws, or the codec runs out of buffers.
                                mediaCodec.releaseOutputBuffer(iDequeueOutputBuffer, false);
                            }
                        }
                        jElapsedRealtime2 = jElapsedRealtime3;
                    }
                    multiHandler.run();
                    if (pcmAudioEncoder == null) {
                        throw new IllegalArgumentException("No decodable audio was found.");
                    }
                    samples = pcmAudioEncoder.finish();
                }
            } catch (Throwable th) {
                if (mediaCodec != null) {
                    try {
                        mediaCodec.stop();
                    } catch (Exception e) {
                    }
                    mediaCodec.release();
                }
                mediaExtractor.release();
                throw th;
            }
            if (mediaCodec != null) {
                try {
                    mediaCodec.stop();
                } catch (Exception e) {
                }
                mediaCodec.release();
            }
            mediaExtractor.release();
            return samples;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Builds the share text for an invitation. It holds a greeting naming the sender when one is
     * given, a fixed tagline, the invitation link and code when InviteCode accepts str2, a search
     * hint naming the sender, and always an install line. The sender name goes through
     * shortenTitle, so it is at most 80 chars on one line.
     */
    public static String buildInviteMessage(String str, String str2) {
        String strAppName = "Eagle Communicator";
        String strShortenTitle = shortenTitle("Eagle Communicator");
        String strShortenTitle2 = shortenTitle(str);
        InviteCode inviteCode = new InviteCode(str2);
        if (!strShortenTitle.isEmpty()) {
            strAppName = strShortenTitle;
        }
        StringBuilder sb = StringFormatter.newBuilder(strShortenTitle2.isEmpty()
                ? StringFormatter.concat("You have been invited to connect privately on ", strAppName, ".")
                : strShortenTitle2 + " invited you to connect privately on " + strAppName + ".",
                " Chat, call, and translate across languages.");
        String strInvite;
        if (inviteCode.isValid()) {
            String code = inviteCode.code;
            String strLink = "https://service.example/app/?invite=" + code;
            strInvite = "\nOpen invitation: " + strLink + "\nInvite code: " + code;
        } else {
            strInvite = "";
        }
        return StringFormatter.finish(sb.append(strInvite),
                !strShortenTitle2.isEmpty()
                ? StringFormatter.concat("\nAfter sign-in, search for ", strShortenTitle2, " under People if the invitation does not open.") : "",
                "\nInstall: https://service.example/download/android");
    }

    /**
     * Checks installation according to the resource kind: translation models and voice packs
     * through their managers, and anything else by looking up its revision and id in the resource
     * store. A null resource or an unknown id gives false.
     */
    public static boolean isResourceInstalled(LanguagePackManager resourceStore, ModelManager modelManager, BackupTask voicePackManager, PeerModelInfo modelResource) {
        if (modelResource == null) {
            return false;
        }
        String kind = modelResource.kind;
        String resourceId = modelResource.modelId;
        if ("translation_model".equals(kind)) {
            ModelSpec translationModel = ModelManager.findModel(resourceId);
            if (translationModel == null || !modelManager.isInstalled(translationModel)) {
                return false;
            }
        } else if ("voice_pack".equals(kind)) {
            ModelPack voicePack = BackupTask.findVoice(resourceId);
            if (voicePack == null || !voicePackManager.isInstalled(voicePack)) {
                return false;
            }
        } else if (resourceStore.findInstalled(modelResource.version, resourceId) == null) {
            return false;
        }
        return true;
    }

    /**
     * Opens the assistant sheet. It gathers the last ten non-muted messages and guesses their
     * language from the letter scripts they use. It then plans whether the on-device model writes
     * that language directly or writes English for the translator, and works out a readiness
     * status. Finally it builds the dialog, whose buttons share one result slot. Nothing happens
     * while the activity is finishing.
     */
    public static void showAiSheet(Activity activity, Conversation2 conversation, EditText editText, TextView textView, UnaryOperator operator, String str) {
        if (activity.isFinishing()) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        if (conversation != null) {
            ArrayList messages = conversation.messages;
            if (messages != null) {
                // Starts at size minus 10, floored at 0, so at most the last ten entries are read;
                // muted entries and entries with empty senderId text are skipped.
                for (int i = Math.max(0, messages.size() - 10); i < messages.size(); i++) {
                    ChatMessage threadEntry = (ChatMessage) messages.get(i);
                    if (threadEntry != null && !threadEntry.muted) {
                        String strText = threadEntry.body;
                        if (strText != null && !strText.trim().isEmpty()) {
                            arrayList.add(new TokenInfo(threadEntry.mine, threadEntry.body));
                        }
                    }
                }
            }
        }
        // Count letters per script in the recent messages to guess the chat language.
        int chineseCount = 0;
        // The counters are filled in one pass over code points, so a supplementary character
        // counts once.
        int devanagariCount = 0;
        int hangulCount = 0;
        int arabicCount = 0;
        int cyrillicCount = 0;
        int tamilCount = 0;
        int latinCount = 0;
        for (String line : (ArrayList<String>) CommunicatorUtils.messageTexts(arrayList)) {
            if (line == null) {
                continue;
            }
            int offset = 0;
            while (offset < line.length()) {
                int codePoint = line.codePointAt(offset);
                offset = Character.charCount(codePoint) + offset;
                // Code points up to 64 (controls, space, digits, ASCII punctuation and '@') count
                // toward no script.
                if (codePoint <= 64) {
                    continue;
                }
                // U+4E00..U+9FFF and U+3400..U+4DBF, the main CJK ideograph blocks.
                if (codePoint >= 19968 && codePoint <= 40959 || codePoint >= 13312 && codePoint <= 19903) {
                    chineseCount++;
                    continue;
                }
                if (codePoint >= 2304 && codePoint <= 2431) {
                    devanagariCount++;
                    continue;
                }
                // U+AC00..U+D7AF holds the Hangul syllables and U+1100..U+11FF the Hangul jamo.
                if (codePoint >= 44032 && codePoint <= 55215 || codePoint >= 4352 && codePoint <= 4607) {
                    hangulCount++;
                    continue;
                }
                if (codePoint >= 1536 && codePoint <= 1791) {
                    arabicCount++;
                    continue;
                }
                if (codePoint >= 1024 && codePoint <= 1279) {
                    cyrillicCount++;
                    continue;
                }
                if (codePoint >= 2944 && codePoint <= 3071) {
                    tamilCount++;
                    continue;
                }
                // Only ASCII letters count as Latin, so accented letters such as é fall into no
                // bucket.
                if (codePoint >= 65 && codePoint <= 90 || codePoint >= 97 && codePoint <= 122) {
                    latinCount++;
                    continue;
                }
                Character.isLetter(codePoint);
            }
        }
        int[] counts = {chineseCount, devanagariCount, hangulCount, arabicCount, cyrillicCount, tamilCount, latinCount};
        int maxCount = 0;
        for (int i = 0; i < 7; i++) {
            int count = counts[i];
            if (count > maxCount) {
                maxCount = count;
            }
        }
        String generationLanguage = "English";
        String detectedLanguage;
        // The first script in this order that reaches the maximum wins ties: Chinese, Hindi,
        // Korean, Arabic, Russian, Tamil, then English. Example: 12 Hangul and 12 Latin letters
        // give Korean. When no letters are counted, the user's own language str is used instead.
        if (maxCount != 0) {
            if (chineseCount == maxCount && chineseCount >= latinCount / 2 && chineseCount > 0) {
                detectedLanguage = "Chinese";
            } else if (devanagariCount == maxCount && devanagariCount > 0) {
                detectedLanguage = "Hindi";
            } else if (hangulCount == maxCount && hangulCount > 0) {
                detectedLanguage = "Korean";
            } else if (arabicCount == maxCount && arabicCount > 0) {
                detectedLanguage = "Arabic";
            } else if (cyrillicCount == maxCount && cyrillicCount > 0) {
                detectedLanguage = "Russian";
            } else if (tamilCount == maxCount && tamilCount > 0) {
                detectedLanguage = "Tamil";
            } else if (latinCount == maxCount) {
                detectedLanguage = "English";
            } else {
                detectedLanguage = null;
            }
        } else {
            detectedLanguage = null;
        }
        String replyLanguage;
        if (detectedLanguage != null && !detectedLanguage.trim().isEmpty()) {
            replyLanguage = normalizeLanguageName(detectedLanguage);
        } else {
            replyLanguage = normalizeLanguageName(str);
        }
        String normalizedReply = normalizeLanguageName(replyLanguage);
        // The on-device model writes English and Chinese itself; other languages go through the translator.
        boolean writesDirectly = "English".equals(normalizedReply) || "Chinese".equals(normalizedReply);
        // Example: with Korean detected, generation stays in English and needsTranslation is set,
        // so drafts are written in English and then translated. With Chinese or English,
        // generation is direct and no translation is needed.
        if (writesDirectly) {
            generationLanguage = replyLanguage;
        }
        boolean needsTranslation = !generationLanguage.equals(replyLanguage);
        String explanation = writesDirectly ? StringFormatter.concat("Qwen3-0.6B writes ", replyLanguage, " well enough to generate directly.")
                : ProtoSchemaRegistry.concat("Qwen3-0.6B is weak in ", replyLanguage,
                ", so Jatayu AI writes English and the on-device translator produces ", replyLanguage, ".");
        normalizeLanguageName(str);
        LabeledValue languagePlan = new LabeledValue(replyLanguage, generationLanguage, needsTranslation, explanation);
        // Defaults to 2, which is kept if anything below throws.
        int status = 2;
        try {
            DeviceCapabilities deviceProfile = AppPrefs.readDeviceCapabilities(activity);
            File modelDir = CommunicatorUtils.modelsDirectory(activity.getFilesDir());
            boolean installed = CommunicatorUtils.isModelReady(modelDir, JsonUtils.settings);
            long zero = 0L;
            long freeBytes = 0L;
            try {
                String absolutePath = activity.getFilesDir().getAbsolutePath();
                freeBytes = new StatFs(absolutePath).getAvailableBytes();
            } catch (Exception e) {
            }
            boolean online;
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService("connectivity");
                if (connectivityManager != null) {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    online = activeNetworkInfo != null && activeNetworkInfo.isConnected();
                } else {
                    // Without a ConnectivityManager, or when the query fails, the device is
                    // assumed online so the download choice is still offered.
                    online = true;
                }
            } catch (Exception e) {
                online = true;
            }
            File partDir = CommunicatorUtils.modelsDirectory(modelDir);
            String partName = new StringBuilder().append("Qwen3-0.6B-Q4_K_M.gguf").append(".part").toString();
            File partFile = new File(partDir, partName);
            // A non-empty .part file with no installed model counts as a paused download.
            boolean paused = partFile.isFile() && partFile.length() > 0L && !installed;
            boolean downloading = PackDownloader.isPackDownloading(JsonUtils.DEFAULT_MODEL);
            String chipset = deviceProfile.chipset;
            boolean supported = deviceProfile.supported;
            // Checks run in priority order: no profile support gives 7, an unsupported chipset 6,
            // and under 6144 MB total or 1536 MB available memory 5. After those come installed 1,
            // downloading 3, a partial file 4 and offline 9. Otherwise the result is 2 when free
            // space covers the model size of 396,705,472 bytes plus 32 MiB, else 8. Example:
            // 400,000,000 free bytes is below 430,259,904, so 8.
            if (!supported) {
                status = 7;
            } else if (!JsonUtils.isSupportedChipset(chipset)) {
                status = 6;
            } else if (!supported || !JsonUtils.isSupportedChipset(chipset) || deviceProfile.totalMemoryMb < 6144 || deviceProfile.availableMemoryMb < 1536) {
                status = 5;
            } else if (installed) {
                status = 1;
            } else if (downloading) {
                status = 3;
            } else if (paused) {
                status = 4;
            } else if (!online) {
                status = 9;
            } else {
                long required = 396705472L - Math.max(0L, 0L);
                status = freeBytes >= (required >= 0L ? required : zero) + 33554432L ? 2 : 8;
            }
        } catch (Throwable e) {
        }
        SummaryLookupRunner sheetState = new SummaryLookupRunner(activity, conversation, arrayList, languagePlan, status, operator);
        ReplyInserter replyInserter = new ReplyInserter(editText, textView, operator, activity, 0);
        if (!activity.isFinishing()) {
            LabeledValue aiStatus = aiStatusFor(sheetState.mode);
            LabeledValue plan = sheetState.label;
            LinearLayout sheetLayout = JsonUtils.createColumn(activity);
            sheetLayout.setTag("jatayu-sheet");
            sheetLayout.addView(JsonUtils.createSpacer(activity, 40));
            sheetLayout.addView(JsonUtils.createTitle(activity, (String) operator.apply(aiStatus.key)));
            // For status 1 the explanation body is left out and only the title is shown.
            if (sheetState.mode != 1) {
                sheetLayout.addView(JsonUtils.createBodyText(activity, (String) operator.apply(aiStatus.label)));
            }
            TextView progressView = JsonUtils.createBodyText(activity, "");
            progressView.setTag("jatayu-sheet-progress");
            progressView.setVisibility(8);
            KeyTarget[] progressListeners = {null};
            // If a chat-model download is running, the progress line appears with current numbers
            // at once instead of waiting for the next update.
            if (PackDownloader.isPackDownloading(JsonUtils.DEFAULT_MODEL)) {
                progressView.setVisibility(0);
                progressView.setText(CommunicatorUtils.formatProgress(PackDownloader.downloadedBytes, PackDownloader.totalBytes));
            }
            // Key code 1: StatusRefresher shows the pack download progress in this view.
            KeyTarget progressListener = new KeyTarget(progressView, 1);
            // PackDownloader.listeners is shared static state. The listener is added only if it is
            // not already present, and its holder array is passed to the dismiss listener.
            CopyOnWriteArrayList listeners = PackDownloader.listeners;
            if (!listeners.contains(progressListener)) {
                listeners.add(progressListener);
            }
            progressListeners[0] = progressListener;
            if (!aiStatus.value.isEmpty()) {
                sheetLayout.addView(JsonUtils.createButton(activity, (String) operator.apply(aiStatus.value), new RemoveClickListener(progressView, operator, sheetState)));
            }
            sheetLayout.addView(progressView);
            TextView resultTitle = JsonUtils.createBodyText(activity, (String) operator.apply("Jatayu AI draft"));
            resultTitle.setTypeface(Typeface.DEFAULT, 1);
            TextView resultView = UiStyles.createLabel(activity, "", 16, UiStyles.textColor, 0);
            resultView.setTag("jatayu-sheet-result");
            resultView.setPadding(UiStyles.dp(activity, 12), UiStyles.dp(activity, 10), UiStyles.dp(activity, 12), UiStyles.dp(activity, 10));
            resultView.setBackgroundColor(UiStyles.surfaceColor);
            resultView.setVisibility(8);
            resultTitle.setVisibility(8);
            TextView statusView = JsonUtils.createBodyText(activity, "");
            // One-element arrays hold the sheet's shared mutable state: the current draft text,
            // the language chosen for translation (starting at the planned reply language), and
            // the Use button. The button is created later but must be reachable from the
            // presenter built now.
            String[] resultHolder = {""};
            String[] languageHolder = {plan.key};
            Button[] useButtonHolder = {null};
            ContactListUpdater resultPresenter = new ContactListUpdater(resultHolder, useButtonHolder, resultView, resultTitle, 11);
            TaskHelper translateResultHandler = new TaskHelper(resultHolder, statusView, operator, resultPresenter, languageHolder, 1);
            String[] actions = {"Suggest a reply", "Summarise this chat", "Translate"};
            // Only the first two actions are added here, with the status's enabled flag. Translate
            // is added separately below and is always enabled.
            for (int i = 0; i < 3; i++) {
                String action = actions[i];
                if (!"Translate".equals(action)) {
                    boolean enabled = aiStatus.enabled;
                    String progressText = "Suggest a reply".equals(action) ? "Preparing a reply\u2026" : "Preparing a summary\u2026";
                    sheetLayout.addView(CommunicatorUtils.createActionButton(activity, operator, action, enabled, new ActionClickListener7(resultHolder, resultPresenter, statusView, operator, progressText, action, sheetState, translateResultHandler)));
                }
            }
            sheetLayout.addView(resultTitle);
            sheetLayout.addView(resultView);
            sheetLayout.addView(statusView);
            sheetLayout.addView(CommunicatorUtils.createActionButton(activity, operator, "Translate", true, new ActionClickListener8(resultHolder, statusView, operator, languageHolder, plan, sheetState, translateResultHandler, 1)));
            Button useButton = JsonUtils.createButton(activity, (String) operator.apply("Use this reply"),
                    new UseReplyClickListener(resultHolder, statusView, operator, replyInserter, 1));
            useButton.setTag("jatayu-use-reply");
            useButtonHolder[0] = useButton;
            // The Use button starts disabled and dimmed to 55% opacity.
            useButton.setEnabled(false);
            useButton.setAlpha(0.55F);
            sheetLayout.addView(useButton);
            LinearLayout moreLayout = JsonUtils.createColumn(activity);
            moreLayout.setTag("jatayu-sheet-more");
            moreLayout.setVisibility(8);
            moreLayout.addView(CommunicatorUtils.createActionButton(activity, operator, "Draft", aiStatus.enabled, new ActionClickListener6(resultHolder, resultPresenter, statusView, operator, sheetState, translateResultHandler, 1)));
            moreLayout.addView(CommunicatorUtils.createActionButton(activity, operator, "Turn into a task or form", aiStatus.enabled, new ViewClickHandler(sheetState, resultHolder, 6)));
            // Feature switches; all are off in this build.
            AbstractMap featureFlags = new LinkedHashMap();
            Boolean off = Boolean.FALSE;
            featureFlags.put("org_chart", off);
            featureFlags.put("chinese_approver_words", off);
            featureFlags.put("time_limited_partner_guest", off);
            featureFlags.put("auto_department_chats", off);
            featureFlags.put("ws_http_polling_fallback", off);
            featureFlags.put("group_av_8_12", off);
            featureFlags.put("jatayu_web_search", off);
            Map flags = Collections.unmodifiableMap(new LinkedHashMap(featureFlags));
            Boolean.TRUE.equals(flags.get("jatayu_web_search"));
            moreLayout.addView(JsonUtils.createTextButton(activity, (String) operator.apply("Jatayu AI in Settings"), new BackClickListener(new ActivityHolder(activity, 0), 4)));
            View moreButton = JsonUtils.createTextButton(activity, (String) operator.apply("More"), new ViewClickHandler(moreLayout, operator, 5));
            moreButton.setTag("jatayu-sheet-more-button");
            sheetLayout.addView(moreButton);
            sheetLayout.addView(moreLayout);
            // All visible strings go through operator, the translation function passed in. The
            // sheet is wrapped in a scroll view so long content can scroll.
            Dialog dialog = new AlertDialog.Builder(activity).setTitle((CharSequence) operator.apply("Jatayu AI"))
                    .setView(JsonUtils.wrapInScrollView(activity, sheetLayout)).setNegativeButton((CharSequence) operator.apply("Close"), null)
                    .create();
            dialog.setOnDismissListener(new DismissHandler4(progressListeners, 2));
            dialog.show();
        }
    }

    /**
     * Builds the ordered, de-duplicated list of download URLs for one model file. Custom mirrors
     * come first, separated by ';', ',', CR or LF, with trailing slashes stripped. A plain base
     * becomes base/repository/resolve/revision/fileName, while a base containing {repository},
     * {revision} or {file} has those filled in instead. The built-in hosts follow in an order set
     * by preferMirrors.
     */
    public static ArrayList buildModelUrls(String repository, String revision, String modelScopeRevision, String fileName, boolean allowModelScope, boolean preferMirrors, String customMirrors) {
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        if (customMirrors != null && !customMirrors.trim().isEmpty()) {
            for (String part : customMirrors.split("[;,\\r\\n]+")) {
                String base;
                if (part == null) {
                    base = "";
                } else {
                    base = part.trim();
                }
                if (!base.isEmpty()) {
                    while (base.endsWith("/")) {
                        base = base.substring(0, base.length() - 1);
                    }
                    // A mirror is either a plain base URL or a template with placeholders.
                    linkedHashSet.add(!base.contains("{repository}") && !base.contains("{revision}") && !base.contains("{file}")
                            ? StringFormatter.finish(new StringBuilder().append(base).append("/").append(repository).append("/resolve/")
                            .append(revision), "/", fileName)
                            : base.replace("{repository}", repository).replace("{revision}", revision).replace("{file}", fileName));
                }
            }
        }
        String huggingFaceUrl = StringFormatter.startBuilder("https://huggingface.co/", repository, "/resolve/", revision, "/").append(fileName).toString();
        String mirrorUrl = StringFormatter.startBuilder("https://hf-mirror.com/", repository, "/resolve/", revision, "/").append(fileName).toString();
        String modelScopeUrl = StringFormatter.startBuilder("https://modelscope.cn/models/", repository, "/resolve/", modelScopeRevision, "/").append(fileName).toString();
        // With preferMirrors the order is ModelScope (when allowed), the mirror host, then Hugging
        // Face. Without it the order is Hugging Face, ModelScope (when allowed), then the mirror
        // host. ModelScope uses its own revision string. The LinkedHashSet keeps only the first
        // position of any URL listed twice.
        if (preferMirrors && allowModelScope) {
            linkedHashSet.add(modelScopeUrl);
        }
        if (preferMirrors) {
            linkedHashSet.add(mirrorUrl);
        }
        linkedHashSet.add(huggingFaceUrl);
        if (!preferMirrors && allowModelScope) {
            linkedHashSet.add(modelScopeUrl);
        }
        if (!preferMirrors) {
            linkedHashSet.add(mirrorUrl);
        }
        return new ArrayList(linkedHashSet);
    }

    /**
     * 35 s plus 220 ms per code point, clamped to 35..180 s. Example: 100 code points give 57,000
     * ms, and from 660 code points on the 180,000 ms cap applies. str must not be null.
     */
    public static long estimateTimeoutMs(String str) {
        return Math.max(35000L, Math.min(180000L, Math.max(0, str.codePointCount(0, str.length())) * 220L + 35000L));
    }

    /**
     * True when any signal points to mainland China: a network or SIM country of 'cn', a default
     * locale country of CN, or an Asia/Shanghai or Asia/Urumqi time zone. Telephony errors are
     * ignored, and empty ISO codes are removed so a missing SIM gives no signal.
     */
    public static boolean isLikelyInChina(Context context) {
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        if (context != null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                if (telephonyManager != null) {
                    linkedHashSet.add(lowerTrimmed(telephonyManager.getNetworkCountryIso()));
                    linkedHashSet.add(lowerTrimmed(telephonyManager.getSimCountryIso()));
                }
            } catch (Exception e) {
            }
        }
        linkedHashSet.remove("");
        String country = Locale.getDefault().getCountry();
        String id = TimeZone.getDefault().getID();
        Iterator iterator = linkedHashSet.iterator();
        while (iterator.hasNext()) {
            if ("cn".equals(lowerTrimmed((String) iterator.next()))) {
                return true;
            }
        }
        if ("cn".equals(lowerTrimmed(country))) {
            return true;
        }
        String timeZone = id == null ? "" : id.trim().toLowerCase(Locale.US);
        return "asia/shanghai".equals(timeZone) || "asia/urumqi".equals(timeZone);
    }

    /**
     * Prefix search: every query token must be a prefix of the target's first token, or of one of
     * that token's parts split at '@', '.' or '_'. Only the first target token is tried. Example:
     * 'ann' matches 'ann.lee' and 'lee_ann' but not 'Smith Ann', whose first token is 'smith'. An
     * empty query matches nothing.
     */
    public static boolean matchesSearchTokens(String str, String str2) {
        String[] queryTokens = tokenize(str);
        if (queryTokens.length == 0) {
            return false;
        }
        String[] targetTokens = tokenize(str2);
        for (String token : queryTokens) {
            if (targetTokens.length <= 0) {
                return false;
            }
            String first = targetTokens[0];
            if (!first.startsWith(token)) {
                boolean found = false;
                for (String part : first.split("[@._]")) {
                    if (part.startsWith(token)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Name search: every query token must be a prefix of some token of the target, or of one of
     * that token's parts split at '@', '.' or '_'. Example: 'fern mon' matches 'Water the fern on
     * Monday', and 'ann' matches 'Lee ann.lee@example.org'. An empty query matches nothing.
     */
    public static boolean matchesNameTokens(String str, String str2) {
        String[] queryTokens = tokenize(str);
        if (queryTokens.length == 0) {
            return false;
        }
        String[] targetTokens = tokenize(str2);
        for (String token : queryTokens) {
            boolean found = false;
            for (String target : targetTokens) {
                found = target.startsWith(token);
                for (String part : target.split("[@._]")) {
                    found = found || part.startsWith(token);
                }
                if (found) {
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the five text and translation fields only when the source carries some of that state
     * (encrypted, or a non-blank translation, sourceUrl or targetUrl), so an entry without any never wipes
     * the target's values; never onto a changed text (an edit), which the earlier translation no longer tells.
     */
    public static void copyTranslation(ChatMessage threadEntry, ChatMessage threadEntry2) {
        if (threadEntry != null && threadEntry2 != null && CommunicatorUtils.nullSafeEquals(threadEntry.body, threadEntry2.body)
                && (threadEntry.encrypted || !isBlank(threadEntry.translation) || !isBlank(threadEntry.sourceUrl) || !isBlank(threadEntry.targetUrl))) {
            threadEntry2.targetLang = threadEntry.targetLang;
            threadEntry2.translation = threadEntry.translation;
            threadEntry2.encrypted = threadEntry.encrypted;
            threadEntry2.sourceUrl = threadEntry.sourceUrl;
            threadEntry2.targetUrl = threadEntry.targetUrl;
        }
    }

    /** A forms action posted for an app.bridge handler; the helper it holds plays no part in the request. */
    public static JSONObject postFormsAction(String token, String action, JSONObject payload, d2.g_2 helper) throws IOException, JSONException {
        return callFormsApi(token, action, payload, new ConnectionPool(11));
    }

    /**
     * Posts one forms action to the team API and returns the parsed reply. The token must pass
     * isPrintableAscii and consist of three dot-separated Base64url segments, the JWT shape, and
     * the action must be in the fixed list; otherwise the caller gets a sign-in message. The body
     * is the action and payload as UTF-8 JSON, at most 1 MiB.
     */
    public static JSONObject callFormsApi(String str, String str2, JSONObject jSONObject, ConnectionFactory connectionFactory) throws IOException, JSONException {
        if (!StreamUtils.isPrintableAscii(str) || !str.matches("[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+")
                || !Arrays.asList(new String[]{"create", "get", "submit", "results", "status", "list", "actions",
                "createAction", "updateAction", "reassignAction", "actionHistory", "workflow", "saveWorkflow",
                "approvals", "startApproval", "approval", "decideApproval", "cancelApproval", "capabilities",
                "prepareAttachment", "attachment", "deleteAttachment", "spaceList", "space", "saveSpace",
                "rankingConsent", "spaceReport"}).contains(str2)) {
            throw new IllegalArgumentException("Sign in again to use team forms.");
        }
        String strBody = new JSONObject().put("action_value", str2).put("payload", jSONObject).toString();
        Charset charset = StandardCharsets.UTF_8;
        byte[] bytes = strBody.getBytes(charset);
        if (bytes.length > 1048576) {
            throw new IllegalArgumentException("This form or response is too large.");
        }
        HttpURLConnection connection = connectionFactory.open(new URL(teamApiOrigin + "/team-api/v1/forms"));
        try {
            // Redirects are not followed, so the request with its bearer token goes only to this
            // URL, and caching is off. Timeouts are 12 s to connect and 30 s per read.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Bearer ".concat(str));
            connection.setRequestProperty("Content-Type", "application/json");
            // Fixed-length streaming sends the exact byte count without buffering the body a
            // second time.
            connection.setFixedLengthStreamingMode(bytes.length);
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            try {
                outputStream.write(bytes);
            } catch (Throwable th) {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            outputStream.close();
            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                // Status codes map to fixed messages. For 400, 409, 413 and 503, the server's JSON
                // 'message' replaces the default when it is non-empty and at most 500 chars; it is
                // read from at most 16 KiB of the error body. If reading or parsing fails, the
                // default stays. The status code travels in StatusIOException, which its readers check.
                String strMessage = responseCode == 401 ? "Sign in again to continue."
                        : responseCode == 403 ? "You no longer have access to this form or chat."
                        : responseCode == 429 ? "Please retry shortly."
                        : "The form service is unavailable. Your draft is kept; retry shortly.";
                if (responseCode == 400 || responseCode == 409 || responseCode == 413 || responseCode == 503) {
                    try {
                        String strServerMessage = new JSONObject(new String(StreamUtils.readLimited(connection.getErrorStream(), 16384), charset))
                                .optString("message", "");
                        if (!strServerMessage.isEmpty() && strServerMessage.length() <= 500) {
                            strMessage = strServerMessage;
                        }
                    } catch (Exception e) {
                    }
                }
                throw new StatusIOException(responseCode, strMessage);
            }
            // A successful reply is read up to 4 MiB, and the finally block disconnects on every
            // path.
            return new JSONObject(new String(StreamUtils.readLimited(connection.getInputStream(), 4194304), charset));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Creates a public share link through the links endpoint. The token shape check is the same as
     * in callFormsApi. The body is limited to 64 KiB, reads time out after 20 s, and the reply is
     * read up to 1 MiB. A null payload is sent as an empty object.
     */
    public static JSONObject createShareLink(String str, JSONObject jSONObject) throws IOException, JSONException {
        if (str == null || !StreamUtils.isPrintableAscii(str) || !str.matches("[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+")) {
            throw new IllegalArgumentException("Sign in again to share links.");
        }
        if (!Arrays.asList(new String[]{"create", "list", "revoke", "stats", "hostJoin", "claimReferral"})
                .contains("create")) {
            throw new IllegalArgumentException("Invalid link request.");
        }
        String strBody = new JSONObject().put("action_value", "create")
                .put("payload", jSONObject == null ? new JSONObject() : jSONObject).toString();
        Charset charset = StandardCharsets.UTF_8;
        byte[] bytes = strBody.getBytes(charset);
        if (bytes.length > 65536) {
            throw new IllegalArgumentException("This link request is too large.");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(teamApiOrigin + "/team-api/v1/links")
                .openConnection();
        try {
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Bearer ".concat(str));
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setFixedLengthStreamingMode(bytes.length);
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            try {
                outputStream.write(bytes);
                outputStream.close();
                int responseCode = connection.getResponseCode();
                if (responseCode != 200) {
                    // 404 and 503 both report that links are not available on the server. For 400
                    // and 409, a server message of at most 300 chars replaces the default.
                    String strMessage = responseCode == 401 ? "Sign in again to continue."
                            : responseCode == 403 ? "Only the form owner can manage public links."
                            : responseCode == 429 ? "Please retry shortly."
                            : responseCode != 404 && responseCode != 503
                            ? "The link service is unavailable. Retry shortly."
                            : "Public links are not available yet on this server.";
                    if (responseCode == 400 || responseCode == 409) {
                        try {
                            String strServerMessage = new JSONObject(new String(StreamUtils.readLimited(connection.getErrorStream(), 16384), charset))
                                    .optString("message", "");
                            if (!strServerMessage.isEmpty() && strServerMessage.length() <= 300) {
                                strMessage = strServerMessage;
                            }
                        } catch (Exception e) {
                        }
                    }
                    throw new StatusException(responseCode, strMessage);
                }
                JSONObject result = new JSONObject(new String(StreamUtils.readLimited(connection.getInputStream(), 1048576), charset));
                connection.disconnect();
                return result;
            } catch (Throwable th) {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (Throwable th) {
            // The connection is disconnected here on failure, and just before returning on
            // success.
            connection.disconnect();
            throw th;
        }
    }

    public static String lowerTrimmed(String str) {
        if (str == null) {
            return "";
        }
        return str.trim().toLowerCase(Locale.US);
    }

    /**
     * Lists the model resources the backend offers this device. Without an available RPC client, a
     * usable session and a non-blank access token, it returns an empty list. The reply may be an
     * array or an object with a 'results' array; anything else counts as empty.
     */
    public static ArrayList fetchModelListings(Context context) throws IOException, JSONException {
        Session session = new AccountStore(context).loadSession();
        BackendApi rpcClient = new BackendApi(new BackendClient(context, 6));
        if (rpcClient.isConfigured() && session != null && session.signedIn) {
            String accessToken = session.sessionToken;
            if (accessToken != null && !accessToken.trim().isEmpty()) {
                String deviceKey = LanguagePackPeerService.getDeviceId(context);
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("requester_device_key", deviceKey);
                Object result = rpcClient.callRpc("dw_list_model_sources", session.sessionToken, jSONObject).body;
                JSONArray jSONArray;
                if (result instanceof JSONArray) {
                    jSONArray = (JSONArray) result;
                } else if (!(result instanceof JSONObject) || (jSONArray = ((JSONObject) result).optJSONArray("results")) == null) {
                    jSONArray = new JSONArray();
                }
                ArrayList sources = new ArrayList();
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject sourceObject = jSONArray.optJSONObject(i);
                    if (sourceObject != null) {
                        sources.add(new ModelSource(sourceObject));
                    }
                }
                // Sources are sorted before merging, so when two sources list the same
                // kind:id@revision, the one that comes first in this order supplies the kept
                // resource.
                sources.sort(Comparator.comparing(new ai.onnxruntime.a_2(5)));
                ArrayList resources = new ArrayList();
                HashSet seen = new HashSet();
                for (ModelSource modelSource : (ArrayList<ModelSource>) sources) {
                    JSONArray resourceArray = modelSource.manifest.optJSONArray("resources");
                    if (resourceArray == null) {
                        continue;
                    }
                    for (int i = 0; i < resourceArray.length(); i++) {
                        JSONObject resourceObject = resourceArray.optJSONObject(i);
                        if (resourceObject != null) {
                            try {
                                // A resource whose constructor throws SecurityException is
                                // skipped, and the rest of that source is still read.
                                PeerModelInfo modelResource = new PeerModelInfo(modelSource.id, modelSource.name, modelSource.baseUrl, resourceObject, modelSource.signature);
                                if (seen.add(modelResource.kind + ":" + modelResource.modelId + "@" + modelResource.version)) {
                                    resources.add(modelResource);
                                }
                            } catch (SecurityException e) {
                            }
                        }
                    }
                }
                return resources;
            }
        }
        return new ArrayList();
    }

    /**
     * Rethrows any Throwable without wrapping it. Type erasure makes the cast to T unchecked, so
     * checked exceptions escape without a throws clause. The declared RuntimeException return type
     * lets call sites write 'throw sneakyThrow(t)', although the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
