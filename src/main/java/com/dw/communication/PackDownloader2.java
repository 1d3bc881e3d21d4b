package com.dw.communication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;

import net.HttpFetcher;
import util.StringFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public final class PackDownloader2 {

    /** When this fetch started. */
    public final long startedAt;
    /** The owner that holds the pack storage and the mini app screen. */
    public final BackgroundSync owner;
    /** The game whose pack is being fetched. */
    public final String gameId;
    /** The total time budget for the fetch. */
    public final long timeoutMillis;
    public final int responseCode;

    /** Builds the packs downloader. */
    public PackDownloader2(BackgroundSync owner, String gameId) {
        this.owner = owner;
        this.startedAt = System.currentTimeMillis();
        this.gameId = gameId;
        this.responseCode = 202;
        this.timeoutMillis = 5000L;
    }

    /** Fetches the pack manifest. */
    public final JSONObject fetchManifest() throws CodedException2, IOException, JSONException {
        String gameId = this.gameId;
        if (!MiniAppRegistry.isKnownApp(gameId)) {
            throw new IllegalArgumentException("This game is not recognized.");
        }
        String route = StringFormatter.format("https://downloads.app.example/games/", gameId, "/current/manifest.json");
        long elapsed = System.currentTimeMillis() - startedAt;
        long timeout = timeoutMillis - elapsed;
        if (timeout < 250L) {
            timeout = 250L;
        }
        timeout = Math.min(4000L, timeout);
        byte[] bytes = HttpFetcher.download(262144, timeout, route);
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    /** Verifies the pack and installs it as the current version. */
    public final AppManifest installPack(JSONObject manifest, byte[] data) throws CodedException2, IOException, NoSuchAlgorithmException, JSONException {
        VoiceProfileStore storage = owner.storage;
        JsonUtils.validateManifest(manifest);
        if (data.length > 33554432L) {
            throw new CodedException2("This pack is too large.", "size");
        }
        String expected = manifest.getString("archiveSha256");
        if (!FileVerifier.isSha256Hex(expected)) {
            throw new CodedException2("This pack failed its seal.", "bad-hash");
        }
        String hash = FileVerifier.toHex(MessageDigest.getInstance("SHA-256").digest(data));
        if (!hash.equals(expected.toLowerCase(Locale.ROOT))) {
            throw new CodedException2("This pack failed its seal.", "bad-hash");
        }
        String game = manifest.getString("id");
        File gameRoot = storage.packDirectory(game);
        if (gameRoot == null) {
            throw new CodedException2("The pack folder is missing.", "cache");
        }
        if (!gameRoot.isDirectory() && !gameRoot.mkdirs()) {
            throw new CodedException2("Could not create the pack folder.", "cache");
        }
        File staging = new File(gameRoot, "staging");
        File unpack = new File(staging, "unpack");
        AppPrefs.deleteRecursively(staging);
        if (!unpack.mkdirs()) {
            throw new CodedException2("Could not prepare the pack folder.", "cache");
        }
        File archive = new File(staging, "pack.zip");
        try (FileOutputStream file = new FileOutputStream(archive)) {
            file.write(data);
        }
        try {
            AppPrefs.unzipPack(archive, unpack);
            AppPrefs.verifyPackFiles(unpack, manifest.getJSONArray("files"));
            VoiceProfileStore.writePackFile(new File(unpack, "manifest.json"), manifest.toString(2));
            JSONObject version = new JSONObject()
                .put("spec", manifest.getString("spec"))
                .put("id", manifest.getString("id"))
                .put("version", manifest.getString("version"))
                .put("minAppVersionCode", manifest.getInt("minAppVersionCode"))
                .put("manifest", manifest);
            VoiceProfileStore.writePackFile(new File(unpack, "version.json"), version.toString(2));
        } catch (Exception error) {
            AppPrefs.deleteRecursively(staging);
            throw error;
        }
        File rollback = storage.packDirectory(game);
        File current = rollback == null ? null : new File(rollback, "current");
        File backup = storage.packDirectory(game);
        File previous = backup == null ? null : new File(backup, "previous");
        AppPrefs.deleteRecursively(previous);
        if (current.exists() && !current.renameTo(previous)) {
            AppPrefs.deleteRecursively(staging);
            throw new CodedException2("Could not replace the previous pack.", "swap");
        }
        if (!unpack.renameTo(current)) {
            if (previous.exists()) {
                previous.renameTo(current);
            }
            AppPrefs.deleteRecursively(staging);
            throw new CodedException2("Could not open the new pack.", "swap");
        }
        AppPrefs.deleteRecursively(staging);
        return AppManifest.fromJson(current, manifest);
    }

    /** Finds a pack already loaded by the mini app screen. */
    public final AppManifest findLocalPack() {
        String game = gameId;
        Map registry = MiniAppRegistry.miniApps;
        KeyValue mapping = (KeyValue) registry.get(game);
        CallbackDispatcher callbackDispatcher = owner.clock;
        File folder = null;
        if (callbackDispatcher != null && mapping != null) {
            String pack = mapping.key;
            MiniAppActivity activity = (MiniAppActivity) callbackDispatcher.target;
            AssetPackLoader skyQuestPack = activity.skyQuestPack;

            if (skyQuestPack != null && pack.equals((String) skyQuestPack.config.accountId)) {
                folder = activity.skyQuestPack.findPackDir();
            } else if (activity.princeArtPack != null && "eagle_prince_art".equals(pack)) {
                folder = activity.princeArtPack.packAssetsDir();
            }
            if (folder != null && folder.isDirectory()) {
                JSONObject manifest = new JSONObject();
                try {
                    manifest.put("id", game)
                        .put("version", "play")
                        .put("minAppVersionCode", 0)
                        .put("entry", "index.html");
                } catch (Exception ignored) {
                }
                return new AppManifest(this.gameId, "play", 0, "index.html", folder, manifest);
            }
        }
        return null;
    }
}
