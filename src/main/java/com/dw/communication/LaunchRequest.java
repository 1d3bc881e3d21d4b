/*
 * Normalizes a launch notice's fields at construction so readers never see null text. Missing
 * strings get fixed defaults, the kind is reduced to a known target, and numbers are clamped.
 * isCompatible then decides whether the notice applies. It compares the target version with the
 * value 202 and, for update notices, also compares a minVersionCode read from params with 202.
 */
package com.dw.communication;

import java.util.Locale;

import org.json.JSONObject;

public final
class LaunchRequest
{
    public final String text;
    public final String type;
    public final String title;
    public final String subtitle;
    public final String label;
    public final String theme;
    public final String layout;
    public final String kind;
    public final String url;
    public final String params;
    public final String extras;
    public final int imageHeight;
    public final boolean dismissible;
    public final int targetVersion;
    public final String source;
    public final boolean modal;
    public final boolean animated;
    /** When the notice was published, as sortable text; notices sort newest first by it. */
    public String timestamp = "";

    public
    LaunchRequest(
            String text,
            String type,
            String title,
            String subtitle,
            String label,
            String theme,
            String layout,
            String kind,
            String url,
            String params,
            String extras,
            int imageHeight,
            boolean dismissible,
            int targetVersion,
            String source,
            boolean modal,
            boolean animated
    )
    {
        this.text        = text == null ? "" : text;
        // Defaults are type "message", theme "sky" and layout "unroll". params and extras default
        // to "{}" so they parse as empty JSON objects.
        this.type        = type == null ? "message" : type;
        this.title       = title == null ? "" : title;
        this.subtitle    = subtitle == null ? "" : subtitle;
        this.label       = label == null ? "" : label;
        this.theme       = theme == null ? "sky" : theme;
        this.layout      = layout == null ? "unroll" : layout;
        // Only known launch targets are kept, anything else becomes "none"
        String normalizedKind = (kind == null ? "" : kind.trim()).toLowerCase(Locale.US);
        switch (normalizedKind) {
            case "miniapps":
            case "academy":
            case "url":
            case "private_chat":
            case "settings":
                break;
            default:
                normalizedKind = "none";
                break;
        }
        this.kind        = normalizedKind;
        this.url         = url == null ? "" : url;
        this.params      = params == null ? "{}" : params;
        this.extras      = extras == null ? "{}" : extras;
        // Clamped to 0..100, e.g. 150 becomes 100 and -5 becomes 0.
        this.imageHeight = Math.max(0, Math.min(imageHeight, 100));
        this.dismissible = dismissible;
        // Negative target versions become 0, which isCompatible accepts.
        this.targetVersion = Math.max(0, targetVersion);
        this.source = source != null ? source : "";
        this.modal = modal;

        this.animated              = animated;
    }

    public final boolean isCompatible()
    {
        // A positive target other than 202 rejects the notice, while 0 passes this check.
        if ((targetVersion > 0) && (targetVersion != 202)) {
            return false;
        }
        // Only notices of type update, ignoring case, read params; other types return true here.
        if ("update".equalsIgnoreCase(type)) {
            try {
                JSONObject extras = new JSONObject(params);
                int min = extras.optInt("minVersionCode", 0);
                // A minVersionCode from 1 to 202 returns false, e.g. 150 rejects the notice. A
                // value of 0, a missing key or 300 passes.
                if ((min > 0) && (202 >= min)) {
                    return false;
                }
            } catch (Exception ignored) {}
        }
        return true;
    }

}
