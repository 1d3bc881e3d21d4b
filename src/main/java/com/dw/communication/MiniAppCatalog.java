package com.dw.communication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import net.HttpFetcher;

/**
 * Loads the downloadable mini-app game catalog: fetches it together with its SHA-256
 * sidecar, verifies the hash, and merges the entries into the built-in game list.
 * The last verified catalog is cached locally and shown before any network result.
 */
public abstract class MiniAppCatalog {

    private static final String GAMES_ROOT = "https://downloads.example/games/";
    private static final String CATALOG_URL = GAMES_ROOT + "catalog.json";
    private static final String CATALOG_SHA_URL = GAMES_ROOT + "catalog.sha256";
    /**
     * Upper bound for both the downloaded catalog and the cached copy read back from disk.
     */
    private static final int MAX_CATALOG_BYTES = 65536;
    private static final String CATALOG_SPEC = "eagle-miniapp-catalog/v1";
    /** Highest minAppVersionCode this build accepts. */
    private static final int APP_VERSION_CODE = 202;
    /** File names accepted for cover images. */
    public static final Pattern IMAGE_FILE_PATTERN = Pattern.compile("(?i).+\\.(png|jpe?g|webp|gif)$");

    /**
     * Returns fallback for null input or for text that is empty after cleaning and trimming;
     * otherwise at most maxLen chars. Example: maxLen 5 and " ab\ncdefg " drops the newline, trims
     * to "abcdefg" and returns "abcde".
     */
    public static String trimToLimit(int maxLen, String value, String fallback) {
        if (value == null) {
            return fallback;
        }

        // Drop control characters (tabs stay) so catalog text stays on one line.
        StringBuilder clean = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= 0x20 || c == '\t') {
                clean.append(c);
            }
        }
        // Trimming after filtering also removes spaces that sat next to dropped control
        // characters.
        String v = clean.toString().trim();
        if (v.isEmpty()) {
            return fallback;
        }
        return v.length() > maxLen ? v.substring(0, maxLen) : v;
    }

    /** Null-safe string equality. */
    public static boolean equalsNullSafe(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Fetches the catalog sidecar and proves the catalog bytes match it before use.
     */
    public static String fetchVerifiedCatalog(HttpFetcher downloader) throws MessageException, IOException, NoSuchAlgorithmException {
        // Download the SHA-256 sidecar first
        byte[] shaBuf = HttpFetcher.fetchBytes(65536, CATALOG_SHA_URL);
        // The sidecar may carry more after the hash, such as a file name; only the first
        // whitespace-separated token is used.
        String shaTxt = new String(shaBuf, StandardCharsets.UTF_8).trim();

        // Accept with potential whitespace but catch malformed files
        String[] parts = shaTxt.split("\\s+");
        String expectedSha = parts[0].toLowerCase(Locale.ROOT);
        // The sidecar is checked before the catalog is fetched, so a malformed sidecar costs no
        // catalog download.
        if (!FileVerifier.isSha256Hex(expectedSha) || expectedSha.isEmpty()) {
            throw new MessageException("bad-hash");
        }

        byte[] catalogBytes = HttpFetcher.fetchBytes(MAX_CATALOG_BYTES, CATALOG_URL);

        // Fewer than 2 bytes cannot hold even "{}", so such a body is treated like no response.
        if (catalogBytes == null || catalogBytes.length < 2 || catalogBytes.length > MAX_CATALOG_BYTES) {
            throw new MessageException("offline");
        }
        
        // SHA-256 computed
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        String actualSha = FileVerifier.toHex(md.digest(catalogBytes));
        // On a mismatch the bytes are never decoded or parsed.
        if (!expectedSha.equals(actualSha)) {
            throw new MessageException("bad-hash");
        }
        // Decode only bytes we have verified against the sidecar.
        String json = new String(catalogBytes, StandardCharsets.UTF_8);
        return json;
    }
    /**
     * Merge verified catalog metadata into the local list. Same-id entries update display
     * fields only; ids this build does not know are ignored. Entries that need a newer app
     * version are skipped.
     */
    public static ArrayList<MiniAppInfo> mergeCatalog(List<MiniAppInfo> current, JSONObject catalog) {
        if (current == null) {
            current = Collections.emptyList();
        }
        // Keyed by id in first-seen order. A repeated id in current replaces the earlier entry but
        // keeps its position. Entries with a null id are dropped.
        LinkedHashMap<String, MiniAppInfo> byId = new LinkedHashMap<>();
        for (MiniAppInfo app : current) {
            if (app == null || app.id == null) {
                continue;
            }
            byId.put(app.id, app);
        }
        
        JSONArray games = catalog.optJSONArray("games");
        // Without a games array the current list comes back sorted and otherwise unchanged.
        if (games == null) {
            ArrayList<MiniAppInfo> result = new ArrayList<>(byId.values());
            sortGames(result);
            return result;
        }

        for (int i = 0; i < games.length(); i++) {
            JSONObject entry = games.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            
            String gid = entry.optString("id", "");
            
            // Only ids this build knows are taken from the catalog.
            if (!MiniAppRegistry.isKnownApp(gid)) {
                continue;
            }

                // Entries that need a newer app version are skipped.
                if (entry.has("minAppVersionCode")) {
                    // A non-numeric value reads as 0 and is accepted. The accepted range is 0 to
                    // APP_VERSION_CODE (202).
                    int mavc = entry.optInt("minAppVersionCode", 0);
                    if (mavc < 0 || mavc > APP_VERSION_CODE) {
                        continue;
                    }
                }

                // This loop updates byId, so a second catalog entry with the same id merges onto
                // the result of the first.
                MiniAppInfo e = byId.get(gid);
                if (e != null) {

                    // Known game already listed: only display fields change, each
                    // length-bounded.
                    String title = trimToLimit(80, entry.optString("title", ""), e.title);
                    String subtitle = e.subtitle;
                    String badge = e.badge;
                    String detail = e.detail;
                    int order = e.order;

                    if (entry.has("subtitle")) {
                        String raw = entry.optString("subtitle", "");
                        subtitle = trimToLimit(160, raw, e.subtitle);
                    }
                    if (entry.has("badge")) {
                        String raw = entry.optString("badge", "");
                        badge = trimToLimit(40, raw, e.badge);
                    }
                    if (entry.has("detail")) {
                        String raw = entry.optString("detail", "");
                        detail = trimToLimit(200, raw, e.detail);
                    }
                    if (entry.has("order")) {
                        int o = entry.optInt("order", order);
                        // Orders outside 1 to 9999 are ignored and the current order stays.
                        if (o >= 1 && o <= 9999) {
                            order = o;
                        }
                    }
                    // A cover outside the allowed download path keeps the existing one.
                    String cover = e.cover;
                    String coverIn = entry.optString("cover", "").trim();
                    if (isValidCoverUrl(coverIn)) {
                        cover = coverIn;
                    }
                    // Id, category, pack URL, entry path, cover and icon resources, flags and delivery
                    // always come from the existing entry.
                    MiniAppInfo merged = new MiniAppInfo(e.id, title, subtitle, e.category, e.subcategory, e.packUrl, e.entry,
                            cover, e.coverResourceName, e.iconResourceName, badge, detail, e.nativeSpeechEnabled, e.trailEnabled, e.gameEnabled, e.delivery, order);
                    byId.put(gid, merged);
                } else {

                    // Known game not yet listed: staged from the catalog entry.
                    if (!MiniAppRegistry.isKnownApp(gid) || (entry.has("minAppVersionCode")
                            && (entry.optInt("minAppVersionCode", 0) < 0
                                    || entry.optInt("minAppVersionCode", 0) > APP_VERSION_CODE))) {
                        continue;
                    }
                    String stTitle = trimToLimit(80, entry.optString("title", ""), "");
                    String stCover = entry.optString("cover", "").trim();
                    // A new entry needs a nonblank title and a valid cover. Otherwise it is
                    // dropped, not added with defaults.
                    if (stTitle.isEmpty() || !isValidCoverUrl(stCover)) {
                        continue;
                    }
                    // Registered games use their registered pack location; others use miniapps/<id>/.
                    KeyValue stConfig = MiniAppRegistry.miniApps.get(gid);
                    String packUrl = stConfig != null ? stConfig.value : ("miniapps/" + gid + "/");
                    // Category and subcategory must be one of the fixed values.
                    String stCategory = entry.optString("category", "");
                    if (!"Single Person".equals(stCategory) && !"Two Player".equals(stCategory)
                            && !"Group Games".equals(stCategory)) {
                        // An unrecognised category becomes "Single Person" instead of rejecting
                        // the entry. Subcategories likewise default to "Games".
                        stCategory = "Single Person";
                    }
                    String stSubcategory = entry.optString("subcategory", "");
                    if (!"Spiritual".equals(stSubcategory) && !"Games".equals(stSubcategory)
                            && !"Learning".equals(stSubcategory)) {
                        stSubcategory = "Games";
                    }
                    String stSubtitle = trimToLimit(160, entry.optString("subtitle", ""), "");
                    // Unsafe or missing entry paths fall back to index.html.
                    String stEntry = entry.optString("entry", "");
                    // Backslashes become slashes before the checks, so "sub\start.html" is tested
                    // as "sub/start.html".
                    if (stEntry == null || (stEntry = stEntry.trim().replace('\\', '/')).isEmpty()
                            || stEntry.contains(":") || stEntry.contains("..") || stEntry.startsWith("/")
                            || !FileVerifier.isSafeRelativePath(stEntry)) {
                        stEntry = "index.html";
                    }
                    String stBadge = trimToLimit(40, entry.optString("badge", ""), "Game");
                    String stDetail = trimToLimit(200, entry.optString("detail", ""), "");
                    int stOrder = entry.optInt("order", 500);
                    if (stOrder < 1 || stOrder > 9999) {
                        stOrder = 500;
                    }
                    // Staged entries carry no cover or icon resource, no native speech, trail
                    // or game flags, and on-demand delivery.
                    byId.put(gid, new MiniAppInfo(gid, stTitle, stSubtitle,
                            stCategory, stSubcategory, packUrl, stEntry,
                            stCover, "", "", stBadge, stDetail, false, false, false,
                            "on-demand", stOrder));
                }

        }
        ArrayList<MiniAppInfo> result = new ArrayList<>(byId.values());
        sortGames(result);
        return result;
    }

    /** Returns the catalog if it has our spec, a games array and a supported minAppVersionCode; otherwise null. */
    public static JSONObject parseCatalog(String raw) {
        // Null, empty or unparseable input, a wrong spec or a missing games array all give null
        // rather than an exception.
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        try {
            JSONObject catalog = new JSONObject(raw);
            if (!CATALOG_SPEC.equals(catalog.optString("spec", "")) || !catalog.has("games")
                    || catalog.optJSONArray("games") == null) {
                return null;
            }
            // A missing minAppVersionCode reads as 0 and passes.
            int mavc = catalog.optInt("minAppVersionCode", 0);
            if ((mavc < 0 || mavc > APP_VERSION_CODE) && mavc > APP_VERSION_CODE) {
                return null;
            }
            if (mavc < 0 || mavc > APP_VERSION_CODE) {
                return null;
            }
            return catalog;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the game list from the cached catalog first, then from a freshly fetched and
     * verified one, which is cached. The flag in the result tells whether the list differs
     * from the baseline.
     */
    public static ListPage loadCatalog(List<MiniAppInfo> base, HttpFetcher downloader, VoiceProfileStore retentionStore) {
        // The baseline is a sorted copy, so the caller's list is never reordered. Change flags
        // below compare against it.
        ArrayList<MiniAppInfo> baseline = base == null ? new ArrayList<>() : new ArrayList<>(base);
        sortGames(baseline);
        ArrayList<MiniAppInfo> shown = null;
        try {

            String raw = null;
            File cache = retentionStore.directory;
            if (cache != null && cache.isFile()) {
                byte[] data = Files.readAllBytes(cache.toPath());
                // An empty or oversized cache file is ignored, using the same limit as the
                // download.
                if (data.length != 0 && data.length <= MAX_CATALOG_BYTES) {
                    raw = new String(data, StandardCharsets.UTF_8);
                }
            }
            // The cache is only parsed here, not hash-checked. This class writes it only with a
            // fetched catalog that passed the hash check and parsed.
            JSONObject cached = parseCatalog(raw);
            if (cached != null) {
                shown = mergeCatalog(base, cached);
            }
        } catch (Exception ignored) {
            // Cached catalog unreadable -> baseline shows.
        }
        try {
            String raw = fetchVerifiedCatalog(downloader);
            JSONObject catalog = parseCatalog(raw);
            if (catalog == null) {
                // A verified but unusable catalog is not cached. The cached view, if any, is
                // returned instead.
                return shown != null ? new ListPage(shown, !isSameEntries(shown, baseline)) : new ListPage(baseline, false);
            }
            // Merged onto base, not onto the cached view, so a fresh catalog replaces what the
            // cache contributed.
            ArrayList<MiniAppInfo> merged = mergeCatalog(base, catalog);
            try {
                // Written only after parsing succeeded, so a bad catalog never replaces the last
                // good one.
                retentionStore.writeLastGood(raw);
            } catch (Exception ignored) {
                // Caching is best effort.
            }
            return new ListPage(merged, !isSameEntries(merged, baseline));
        } catch (Exception e) {
            // Failure reasons are not reported.
            if (!(e instanceof MessageException)) {
                String m = e.getMessage();
                if (!"bad-hash".equals(m)) {
                    "offline".equals(m);
                }
            }
            // Use cached-view result if present, otherwise baseline.
            if (shown != null) {
                return new ListPage(shown, !isSameEntries(shown, baseline));
            }
            // The baseline always reports no change.
            return new ListPage(baseline, false);
        }
    }

    /** Whether both lists show the same games with the same visible fields. */
    public static boolean isSameEntries(List<MiniAppInfo> a, List<MiniAppInfo> b) {
        // Order-sensitive, so both lists must already be sorted the same way. Only id, title,
        // cover, order, subtitle, badge and detail are compared.
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            MiniAppInfo x = a.get(i);
            MiniAppInfo y = b.get(i);
            if (!equalsNullSafe(x.id, y.id)
                    || !equalsNullSafe(x.title, y.title)
                    || !equalsNullSafe(x.cover, y.cover)
                    || x.order != y.order
                    || !equalsNullSafe(x.subtitle, y.subtitle)
                    || !equalsNullSafe(x.badge, y.badge)
                    || !equalsNullSafe(x.detail, y.detail)) {
                return false;
            }
        }
        return true;
    }

    /** Sorts games by display order, then by title. */
    public static void sortGames(ArrayList<MiniAppInfo> games) {
        // Games with equal order are sorted by title.
        games.sort(Comparator
                .comparingInt((MiniAppInfo app) -> app.order)
                .thenComparing(app -> app.title));
    }

    /** A cover must be HTTPS on the downloads host, within the games root, and image-shaped. */
    public static boolean isValidCoverUrl(String url) {
        // Rejects anything not under GAMES_ROOT, any "..", backslash or NUL character, and URLs
        // longer than 300 characters.
        if (url == null || !url.startsWith(GAMES_ROOT) || url.contains("..")
                || url.contains("\\") || url.indexOf(0) >= 0) {
            return false;
        }
        if (url.length() > 300) {
            return false;
        }

        String path = url.substring(GAMES_ROOT.length());
        String[] segments = path.split("/");
        if (segments.length != 3 || !MiniAppRegistry.isKnownApp(segments[0])) {
            return false;
        }
        if (!"current".equals(segments[1]) && !MiniAppRegistry.isValidVersionName(segments[1])) {
            return false;
        }
        return FileVerifier.isSafeRelativePath(segments[2]) && IMAGE_FILE_PATTERN.matcher(segments[2]).matches();
    }
}
