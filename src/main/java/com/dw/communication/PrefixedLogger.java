/*
 * Holds a prefix string and a kind code and uses them to build log lines, prefixed keys and
 * toString output. The two-argument constructor builds the prefix according to kind. The log
 * methods format a message, add the prefix and write it under one fixed tag, but only when that
 * level is enabled. The static helpers test whether text is a group invite link and whether a
 * string is a 64-character lowercase hex key.
 */
package com.dw.communication;

import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.IllegalFormatException;
import java.util.Locale;

import util.StringFormatter;

public final class PrefixedLogger implements p0.d_2 {

    /**
     * Set once at construction. The two-argument constructor uses it to build the prefix, and
     * toString uses it to choose its output.
     */
    public final int kind;

    /**
     * Left null by the no-argument constructor and stored unchecked by the three-argument one.
     */
    public String prefix;

    public PrefixedLogger() {

        super();

        this.kind = 6;

    }

    /**
     * Kinds 2 and 4 put the process ids before value; for example, uid 10123, pid 4567 and "Sync"
     * give "UID: [10123]  PID: [4567] Sync". Kind 5 keeps value as it is and kind 9 appends "_".
     * Every other kind accepts only a 64-character lowercase hex value and otherwise throws
     * IllegalArgumentException.
     */
    public PrefixedLogger(String value, int kind) {

        super();

        this.kind = kind;

        switch (kind) {

            case 2:

                StringBuilder builder = new StringBuilder();

                builder.append("UID: [");

                int uid = Process.myUid();

                builder.append(uid);

                builder.append("]  PID: [");

                int pid = Process.myPid();

                builder.append(pid);

                builder.append("] ");

                this.prefix = builder.toString().concat(value);

                break;

            case 4:

                StringBuilder builder2 = new StringBuilder();

                builder2.append("UID: [");

                int uid2 = Process.myUid();

                builder2.append(uid2);

                builder2.append("]  PID: [");

                int pid2 = Process.myPid();

                builder2.append(pid2);

                builder2.append("] ");

                this.prefix = builder2.toString().concat(value);

                break;

            case 5:

                this.prefix = value;

                break;

            case 9:

                this.prefix = value.concat("_");

                break;

            default:

                if (PrefixedLogger.isHexKey(value)) {

                    this.prefix = value;

                } else {

                    throw new IllegalArgumentException("Invalid group invitation.");

                }

        }

    }

    /**
     * Stores the prefix and kind as given, without the constructor checks above. The boolean only
     * selects this overload.
     */
    public PrefixedLogger(String prefix, int kind, boolean ignored) {

        super();

        this.kind = kind;

        this.prefix = prefix;

    }

    @Override
    public String a() {

        return this.prefix;

    }

    /**
     * Empty implementation, so calls have no effect.
     */
    @Override
    public void c(p0.c paramc) {

    }

    public void logDebug(String format, Object... args) {

        // The level check runs before formatting, so a disabled level costs no String.format call.
        if (Log.isLoggable("PlayCore", Log.DEBUG)) {

            String formatLog = PrefixedLogger.formatLog(this.prefix, format, args);

            Log.d("PlayCore", formatLog);

        }

    }

    public void logError(String format, Object... args) {

        if (Log.isLoggable("PlayCore", Log.ERROR)) {

            String formatLog = PrefixedLogger.formatLog(this.prefix, format, args);

            Log.e("PlayCore", formatLog);

        }

    }

    /**
     * Like logError, but passes the exception to Log.e so its stack trace is logged too.
     */
    public void logErrorWithCause(Exception ex, String format, Object... args) {

        if (Log.isLoggable("PlayCore", Log.ERROR)) {

            String formatLog = PrefixedLogger.formatLog(this.prefix, format, args);

            Log.e("PlayCore", formatLog, ex);

        }

    }

    public void logInfo(String format, Object... args) {

        if (Log.isLoggable("PlayCore", Log.INFO)) {

            String format2 = PrefixedLogger.formatLog(this.prefix, format, args);

            Log.i("PlayCore", format2);

        }

    }

    public void logWarning(String format, Object... args) {

        if (Log.isLoggable("PlayCore", Log.WARN)) {

            String format2 = PrefixedLogger.formatLog(this.prefix, format, args);

            Log.w("PlayCore", format2);

        }

    }

    /**
     * value must be non-null because its toString is called. For example, prefix "cache_" (kind 9
     * with "cache") and value 42 give "cache_42", while "a-b" throws "Invalid key: a-b".
     */
    public String prefixKey(Object value) {

        String key = value.toString();

        // A key is valid only when it is non-empty and made of letters and digits
        boolean isValid = false;

        if (key != null && key.length() != 0) {

            isValid = true;

            int prevCharCnt = 0;

            // Steps by code point, not by char, so a letter outside the basic plane is tested as
            // one character and accepted.
            while (prevCharCnt < key.length()) {

                int codePoint = key.codePointAt(prevCharCnt);

                if (!Character.isLetterOrDigit(codePoint)) {

                    isValid = false;

                    break;

                }

                prevCharCnt += Character.charCount(codePoint);

            }

        }

        if (!isValid) {

            throw new IllegalArgumentException(StringFormatter.concat("Invalid key: ", key));

        }

        StringBuilder builder = new StringBuilder();

        builder.append(this.prefix);

        builder.append(value);

        String expandedKey = builder.toString();

        return expandedKey;

    }

    /**
     * The Raw variants format through formatLogMessage, which builds its text the same way as
     * formatLog.
     */
    public void logDebugRaw(String format, Object... args) {

        if (Log.isLoggable("PlayCore", Log.DEBUG)) {

            String formatLog = PrefixedLogger.formatLogMessage(this.prefix, format, args);

            Log.d("PlayCore", formatLog);

        }

    }

    public void logRemoteError(RemoteException ex, String format, Object... args) {

        if (Log.isLoggable("PlayCore", Log.ERROR)) {

            String formatLog = PrefixedLogger.formatLogMessage(this.prefix, format, args);

            Log.e("PlayCore", formatLog, ex);

        }

    }

    public void logInfoRaw(String format, Object... args) {

        if (Log.isLoggable("PlayCore", Log.INFO)) {

            String format2 = PrefixedLogger.formatLogMessage(this.prefix, format, args);

            Log.i("PlayCore", format2);

        }

    }

    @Override
    public String toString() {

        switch (this.kind) {

            // Kind 3 wraps the prefix in angle brackets, so "abc" gives "<abc>". Kind 7 returns
            // the bare prefix, and other kinds use Object's default.
            case 3:

                StringBuilder charSequence2 = new StringBuilder();

                charSequence2.append("<");

                StringBuilder ch = charSequence2.append(this.prefix);

                char ch1 = '>';

                StringBuilder ch2 = ch.append(ch1);

                return ch2.toString();

            case 7:

                return this.prefix;

            default:

                String s = super.toString();

                return s;

        }

    }

    /**
     * Formats only when arguments are given, so a message with no arguments is used as is, even if
     * it contains '%'. With a bad pattern, such as "n=%d" with "x", the failure is logged and the
     * text becomes "n=%d [x]". The prefix, " : " and the text then go to concatThree.
     */
    public static String formatLog(String prefix, String format, Object... args) {

        String format2 = format;

        int lengthGuard = args.length;

        boolean hasArgs = lengthGuard > 0;

        if (hasArgs) {

            try {

                Locale us = Locale.US;

                String formatted = String.format(us, format, args);

                format2 = formatted;

            } catch (IllegalFormatException e) {

                String templateResourceSuffix2 = "Unable to format ";

                String formatError = templateResourceSuffix2.concat(String.valueOf(format));

                Log.e("PlayCore", formatError, e);

                format2 = format + " [" + TextUtils.join(", ", args) + "]";

            }

        }

        String msg = UtilityHelpers.concatThree(prefix, " : ", format2);

        return msg;

    }

    public static String formatLogMessage(String prefix, String format, Object... args) {

        String format2 = format;

        int lengthGuard = args.length;

        boolean hasArgs = lengthGuard > 0;

        if (hasArgs) {

            try {

                Locale us = Locale.US;

                String formatted = String.format(us, format, args);

                format2 = formatted;

            } catch (IllegalFormatException e) {

                String templateResourceSuffix3 = "Unable to format ";

                String formatError = templateResourceSuffix3.concat(format);

                Log.e("PlayCore", formatError, e);

                format2 = format + " [" + TextUtils.join(", ", args) + "]";

            }

        }

        String msg = UtilityHelpers.concatThree(prefix, " : ", format2);

        return msg;

    }

    /**
     * Returns false for null, for text longer than 2048 characters, and for anything URI.create
     * rejects, because that exception is caught.
     */
    public static boolean isGroupInviteLink(String text) {

        boolean isGroupInvite = false;

        boolean isNull = text == null;

        if (!isNull) {

            int length = text.length();

            int textLimit = 2048;

            if (length <= textLimit) {

                try {

                    String trimmed = text.trim();

                    URI fromString = URI.create(trimmed);

                    String rawQuery = fromString.getRawQuery();

                    String query = rawQuery == null ? "" : rawQuery;

                    // An absent query becomes "", which splits into one empty name that matches
                    // nothing.
                    String[] components = query.split("&");

                    boolean hasGroup = false;

                    boolean hasInvite = false;

                    int i = 0;

                    while (i < components.length) {

                        String component = components[i];

                        // 61 is '=': only the parameter name is compared
                        int equalsIndex = component.indexOf(61);

                        if (equalsIndex >= 0) {

                            component = component.substring(0, equalsIndex);

                        }

                        // Names are URL-decoded as UTF-8 before they are compared, so encoded and
                        // plain forms of a name match alike.
                        String decodeUrl = URLDecoder.decode(component, "UTF-8");

                        hasGroup |= "groupInvite".equals(decodeUrl);

                        hasInvite |= "invite".equals(decodeUrl) || "code".equals(decodeUrl);

                        i += 1;

                    }

                    // Both flags are required. A query of "groupInvite=1&code=x" gives true, but
                    // "groupInvite=1" alone gives false.
                    isGroupInvite = hasGroup && hasInvite;

                } catch (UnsupportedEncodingException | RuntimeException ignored) {}

            }

        }

        return isGroupInvite;

    }

    /**
     * True only for exactly 64 characters from 0-9 and a-f. matches tests the whole string, so any
     * uppercase letter, or any extra or missing character, gives false.
     */
    public static boolean isHexKey(String key) {

        boolean isKey = false;

        boolean isNull = key == null;

        if (!isNull) {

            String hexadecimal = "[0-9a-f]{64}";

            boolean matches = key.matches(hexadecimal);

            isKey = matches;

        }

        return isKey;

    }

}
