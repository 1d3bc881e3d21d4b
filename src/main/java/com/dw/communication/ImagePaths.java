/*
 * Static helpers for image storage paths and a company icon. They classify group conversations,
 * build pattern-checked image object paths and sniff image bytes. They also list the icon menu's
 * actions and wrap an icon change as a JSON request.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImagePaths {
    public static final int[] THUMBNAIL_SIZES = {86, 72, 60};
    /**
     * Accepts 1 to 200 non-slash characters, one slash, a 36-character hex-and-hyphen name and a
     * .webp or .jpg ending, so a conversation id containing a slash is rejected.
     */
    public static final Pattern IMAGE_PATH_PATTERN =
            Pattern.compile("^[^/]{1,200}/[0-9a-f-]{36}\\.(webp|jpg)$");

    public static boolean isGroupConversation(String type, String id) {
        // The type is trimmed and compared case-insensitively, so " Group " qualifies; a null id
        // passes, but an id starting with "direct-" does not.
        String conversationType = type == null ? "" : type.trim();
        return "group".equalsIgnoreCase(conversationType)
                && (id == null || !id.startsWith("direct-"));
    }

    public static String buildImagePath(String conversationId,
                                 UUID messageId,
                                 boolean animated) {
        String normalizedConversationId = conversationId == null
                ? "" : conversationId.trim();
        // A null message id gets a fresh random UUID, so each such call yields a different path.
        String normalizedMessageId = (messageId == null
                ? UUID.randomUUID() : messageId)
                .toString().toLowerCase(Locale.US);
        String path = normalizedConversationId + "/" + normalizedMessageId
                + (animated ? ".webp" : ".jpg");
        // A null or blank conversation id leaves nothing before the slash and fails the pattern,
        // so the call throws instead of returning a path.
        if (!IMAGE_PATH_PATTERN.matcher(path).matches()) {
            throw new IllegalArgumentException("Group is unavailable.");
        }
        return path;
    }

    public static boolean isWebp(byte[] bytes) {
        // Requires more than 12 bytes and compares fixed signature bytes at offsets 0 to 3 and 8
        // to 11; null or short input returns false.
        return bytes != null && bytes.length > 12
                && bytes[0] == 0x52 && bytes[1] == 0x49
                && bytes[2] == 0x46 && bytes[3] == 0x46
                && bytes[8] == 0x57 && bytes[9] == 0x45
                && bytes[10] == 0x42 && bytes[11] == 0x50;
    }

    /** View needs an icon, Remove the right to remove it; a new photo can always be chosen. */
    public static List<IconAction> menuActions(String companyId, boolean hasIcon, boolean canRemove) {
        ArrayList<IconAction> actions = new ArrayList<>();
        // Actions come back in menu order: View, Camera, Gallery, then Remove.
        if (hasIcon) actions.add(IconAction.VIEW);
        actions.add(IconAction.CAMERA);
        actions.add(IconAction.GALLERY);
        if (hasIcon && canRemove) actions.add(IconAction.REMOVE);
        return actions;
    }

    /** The dw_set_company_icon call; an empty icon URL removes the icon. */
    public static JSONObject buildCompanyJson(String companyId, String actorEmail, String iconUrl) throws JSONException {
        // companyId must be non-null because it is trimmed directly, while a null actor email or
        // icon URL becomes an empty string, so a null icon URL also asks for removal.
        return new JSONObject().put("payload", new JSONObject().put("companyId", companyId.trim())
                .put("actorEmail", actorEmail == null ? "" : actorEmail.trim())
                .put("iconUrl", iconUrl == null ? "" : iconUrl.trim()));
    }
}
