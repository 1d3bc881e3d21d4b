package com.dw.communication;

/**
 * One entry of the mini-app catalog. packUrl is the app's asset folder (ending in a slash) and
 * entry the page inside it that opens first; the resource names point at bundled drawables and are
 * empty for apps staged from the remote catalog. The three flags turn on native speech, the daily
 * trail service and the multiplayer game service for the app's page.
 */
public final class MiniAppInfo {
    private static final String ASSET_ORIGIN = "https://appassets.androidplatform.net/assets/";

    public final String id;
    public final String title;
    public final String subtitle;
    public final String category;
    public final String subcategory;
    public final String packUrl;
    public final String entry;
    public final String cover;
    public final String coverResourceName;
    public final String iconResourceName;
    public final String badge;
    public final String detail;
    public final boolean nativeSpeechEnabled;
    public final boolean trailEnabled;
    public final boolean gameEnabled;
    public final String delivery;
    public final int order;

    public MiniAppInfo(String id, String title, String subtitle, String category, String subcategory,
                       String packUrl, String entry, String cover, String coverResourceName,
                       String iconResourceName, String badge, String detail, boolean nativeSpeechEnabled,
                       boolean trailEnabled, boolean gameEnabled, String delivery, int order) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.category = category;
        this.subcategory = subcategory;
        this.packUrl = packUrl;
        this.entry = entry;
        this.cover = cover;
        this.coverResourceName = coverResourceName;
        this.iconResourceName = iconResourceName;
        this.badge = badge;
        this.detail = detail;
        this.nativeSpeechEnabled = nativeSpeechEnabled;
        this.trailEnabled = trailEnabled;
        this.gameEnabled = gameEnabled;
        this.delivery = delivery;
        this.order = order;
    }

    // The entry page as the WebView loads it from the bundled assets, e.g.
    // https://appassets.androidplatform.net/assets/miniapps/eagle-trail/index.html.
    public String startUrl() {
        return ASSET_ORIGIN + packUrl + entry;
    }
}
