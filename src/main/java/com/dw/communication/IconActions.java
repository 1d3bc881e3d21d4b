/*
 * Static helpers for a company logo: they choose which menu actions to offer, check image header
 * bytes, build and validate a logo storage path, and pack company fields into JSON. The path and
 * JSON helpers report bad input as IllegalArgumentException with one generic message.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import util.StringFormatter;

import org.json.JSONObject;

public abstract class IconActions {
    public static final int[] LOGO_SIZES = new int[]{86, 72, 60};
    public static final Pattern LOGO_PATH_PATTERN = Pattern.compile("^[^/]{1,200}/[0-9a-f-]{36}\\.(webp|jpg)$");

    /**
     * VIEW is added whenever description has non-blank text. If both empty and hasImage are false
     * the list stops there; otherwise CAMERA and GALLERY follow, plus REMOVE when there is a
     * description, so empty=true with a description gives VIEW, CAMERA, GALLERY, REMOVE.
     */
    public static ArrayList menuActions(String description, boolean hasImage, boolean empty) {
        ArrayList<IconAction> actions = new ArrayList<IconAction>();
        boolean hasDescription = description != null && !description.trim().isEmpty();
        if (hasDescription) {
            actions.add(IconAction.VIEW);
        }
        if (!empty && !hasImage) {
            return actions;
        }
        actions.add(IconAction.CAMERA);
        actions.add(IconAction.GALLERY);
        if (hasDescription) {
            actions.add(IconAction.REMOVE);
        }
        return actions;
    }

    /**
     * Compares fixed bytes at offsets 0–3 and 8–11. Arrays of 12 bytes or fewer return false, and
     * a null array throws.
     */
    public static boolean isWebP(byte[] bytes) {
        return bytes.length > 12 && bytes[0] == 82 && bytes[1] == 73 && bytes[2] == 70 && bytes[3] == 70 && bytes[8] == 87 && bytes[9] == 69 && bytes[10] == 66 && bytes[11] == 80;
    }

    public static String claimFromMembers(String folder, UUID instanceId, boolean repeated) {
        String safeFolder = folder == null ? "" : folder.trim();
        UUID safeId = instanceId == null ? UUID.randomUUID() : instanceId;
        // A null id gets a random UUID. The id is lowercased to fit the pattern's [0-9a-f-] class,
        // and repeated selects .webp over .jpg.
        String path = StringFormatter.withSeparator(safeFolder, "/").append(safeId.toString().toLowerCase(Locale.US)).append(repeated ? ".webp" : ".jpg").toString();
        // The pattern allows a single segment of 1 to 200 non-slash characters, one slash and a
        // 36-character id, so a folder containing a slash is rejected.
        if (!LOGO_PATH_PATTERN.matcher(path).matches()) {
            throw new IllegalArgumentException("Company is unavailable.");
        }
        return path;
    }

    public static JSONObject buildCompanyJson(String companyId, String logoUrl, String logoFileName) {
        JSONObject json = new JSONObject();
        try {
            json.put("company_id", companyId == null ? "" : companyId.trim());
            // A null logoUrl throws here, and the catch reports it as the same
            // IllegalArgumentException.
            json.put("logo_url", logoUrl.trim());
            json.put("logo_file_name", logoFileName == null ? "" : logoFileName.trim());
            return json;
        }
        catch (Exception error) {
            throw new IllegalArgumentException("Company is unavailable.");
        }
    }
}
