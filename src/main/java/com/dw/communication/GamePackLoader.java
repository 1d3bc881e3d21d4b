/*
 * Resolves which pack a mini game should run from. It rejects unknown ids, checks whether an
 * installed pack still verifies and suits this app version, then fetches the remote manifest; when
 * that manifest is usable and names a different version, it downloads the archive, checks its
 * SHA-256 against the manifest and installs it. Failures after the id check are caught and routed
 * to JsonUtils.fallbackPack with the baked manifest, the installed-pack result and a short reason
 * code.
 */
package com.dw.communication;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import net.HttpFetcher;

public final class GamePackLoader implements Callable {

    public final BackgroundSync sync;

    public final String gameId;

    public GamePackLoader(BackgroundSync backgroundSync, String gameId) {
        this.sync = backgroundSync;
        this.gameId = gameId;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws CodedException2 {
        BackgroundSync backgroundSync = this.sync;
        VoiceProfileStore voiceProfileStore = backgroundSync.storage;
        PackDownloader2 packDownloader2 = new PackDownloader2(backgroundSync, this.gameId);
        String reason = "bad-hash";
        String message = "";
        // appVersionCode is read from packDownloader2.responseCode and bounds every
        // minAppVersionCode check below.
        int appVersionCode = packDownloader2.responseCode;
        String id = packDownloader2.gameId;
        if (!MiniAppRegistry.isKnownApp(id)) {
            throw new CodedException2("This game is not recognized.", "id");
        }
        JSONObject jSONObject = new JSONObject();
        try {
            // put can throw JSONException; if it does, the baked JSON may be partly filled, while
            // the AppManifest fields below are still set.
            jSONObject.put("id", id).put("version", "baked").put("minAppVersionCode", 0).put("entry", "index.html");
        } catch (Exception ignored) {
        }
        // Manifest of the copy bundled with the app, used when nothing newer is available.
        AppManifest appManifest = new AppManifest(packDownloader2.gameId, "baked", 0, "index.html", "baked", jSONObject);
        // The installed pack is only reused when its files verify and it supports this app version.
        ResultHandler resultHandler;
        try {
            // The ResultHandler built here carries the installed pack in owner only when it
            // verified and fits this app; its boolean is true only when verification failed or
            // reading the pack threw.
            AppManifest currentPack = voiceProfileStore.getCurrentPack(id);
            if (currentPack == null) {
                resultHandler = new ResultHandler(3, null, false);
            } else {
                JSONObject manifest = currentPack.json;
                Object file = currentPack.file;
                if (!(file instanceof File) || !VoiceProfileStore.verifyManifestFiles((File) file, manifest)) {
                    resultHandler = new ResultHandler(3, null, true);
                } else {
                    // A non-positive value on the pack falls back to the manifest's field.
                    // Example: field 0, manifest 120 and app 118 rejects the pack; a manifest
                    // value of 0 accepts it at any app version.
                    int minVersion = currentPack.minAppVersionCode;
                    if (minVersion <= 0) {
                        minVersion = manifest.optInt("minAppVersionCode", 0);
                    }
                    if (minVersion >= 0 && minVersion <= appVersionCode) {
                        resultHandler = new ResultHandler(3, currentPack, false);
                    } else {
                        resultHandler = new ResultHandler(3, null, false);
                    }
                }
            }
        } catch (Exception e) {
            resultHandler = new ResultHandler(3, null, true);
        }
        JSONObject remoteManifest;
        try {
            remoteManifest = packDownloader2.fetchManifest();
            JsonUtils.checkManifest(remoteManifest);
            // Any failure in this block, including a missing or mismatched id, gets reason
            // "offline", whatever the cause.
            if (!id.equals(remoteManifest.optString("id", ""))) {
                throw new CodedException2("This game pack has a damaged id.", "id");
            }
        } catch (Exception e) {
            return JsonUtils.fallbackPack(packDownloader2, appManifest, resultHandler, "offline");
        }
        int minAppVersion = remoteManifest.optInt("minAppVersionCode", 0);
        AppManifest result;
        // A negative or too-high minimum keeps the local choice, with reason min-app.
        if (minAppVersion < 0 || minAppVersion > appVersionCode) {
            result = JsonUtils.fallbackPack(packDownloader2, appManifest, resultHandler, "min-app");
        } else if (((AppManifest) resultHandler.owner) != null && remoteManifest.optString("version", "").equals(((AppManifest) resultHandler.owner).version)) {
            result = JsonUtils.freshPack((AppManifest) resultHandler.owner);
        } else {
            AppManifest installed = (AppManifest) resultHandler.owner;
            if (installed != null) {
                String installedVersion = installed.version;
                if (installedVersion != null && !installedVersion.isEmpty()) {
                    ((AppManifest) resultHandler.owner).version.equals(remoteManifest.optString("version", ""));
                }
            }
            try {
                // getString throws when a key is missing, so a manifest without archive or
                // archiveSha256 falls into the catch below before any download starts.
                String archiveUrl = remoteManifest.getString("archive");
                remoteManifest.getString("archiveSha256");
                if (!MiniAppRegistry.isValidDownloadUrl(archiveUrl, "archive")) {
                    throw new CodedException2("This game pack has an unexpected download address.", "archive");
                }
                // Whatever is left of the overall time budget, but at least 250 ms.
                long timeout = packDownloader2.timeoutMillis;
                long remaining = timeout - (System.currentTimeMillis() - packDownloader2.startedAt);
                // Example: a 10000 ms budget with 9900 ms used leaves 100, raised to 250; with
                // 4000 left, 4000 is used. The min() caps the value at the full budget if the
                // clock has moved backwards.
                long downloadTimeout = Math.min(timeout, remaining < 250L ? 250L : remaining);
                byte[] archive = HttpFetcher.download(33554432L, downloadTimeout, archiveUrl);
                if (archive == null) {
                    throw new CodedException2("The pack could not be downloaded.", "offline");
                }
                if (!FileVerifier.toHex(MessageDigest.getInstance("SHA-256").digest(archive))
                        .equals(remoteManifest.getString("archiveSha256").toLowerCase(Locale.ROOT))) {
                    throw new CodedException2("This pack failed its seal.", "bad-hash");
                }
                result = JsonUtils.freshPack(packDownloader2.installPack(remoteManifest, archive));
            } catch (Exception e) {
                // The reason stays "bad-hash" for a CodedException2 coded bad-hash or seal, or for
                // any exception whose message mentions seal or hash; everything else becomes
                // "offline". Example: the unexpected-address error has code archive and neither
                // word, so it reports offline.
                boolean sealFailure = false;
                if (e instanceof CodedException2) {
                    String code = ((CodedException2) e).code;
                    sealFailure = "bad-hash".equals(code) || "seal".equals(code);
                }
                if (!sealFailure) {
                    if (e.getMessage() != null) {
                        message = e.getMessage();
                    }
                    if (!message.contains("seal") && !message.contains("hash")) {
                        reason = "offline";
                    }
                }
                result = JsonUtils.fallbackPack(packDownloader2, appManifest, resultHandler, reason);
            }
        }
        return result;
    }
}
