/*
 * Keeps process-wide download state in static volatile fields and starts one pack download on a
 * background thread. startPackDownload checks the pack, any running download, whether the model is
 * already ready and, when asked, the network, returning a user-facing message if it stops early.
 * Otherwise it sets the state fields and starts a named thread running DispatchRunnable2 with the
 * models directory and the pack.
 */
package com.dw.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * Process-wide model-pack download state. Only one pack downloads at a time.
 */
public abstract class PackDownloader {
    public static volatile boolean isDownloading = false;
    public static volatile boolean completed = false;
    public static volatile boolean cancelRequested = false;
    public static volatile JatayuSettings currentPack;
    public static volatile long downloadedBytes;
    public static volatile long totalBytes;
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True only while a download is running for a pack with the same file name.
     */
    public static boolean isPackDownloading(JatayuSettings pack) {
        return isDownloading && currentPack != null && pack.fileName.equals(
                currentPack.fileName);
    }

    /**
     * Returns an empty string only when a thread was started. With no connection it returns the
     * pack's download hint, and on a metered network a mobile-data warning, both without starting;
     * any exception during the network check is ignored and the download goes ahead.
     */
    public static String startPackDownload(Context ctx, JatayuSettings pack, boolean checkNetwork) {

        if (pack == null) return "Choose a pack to download.";
        if (isDownloading) return "A Jatayu AI pack is already downloading.";
        File modelsDir = CommunicatorUtils.modelsDirectory(ctx.getApplicationContext().getFilesDir());
        if (CommunicatorUtils.isModelReady(modelsDir, pack))
            return "Ready on this phone.";
        if (checkNetwork) {
            try {
                ConnectivityManager cm = (ConnectivityManager)
                        ctx.getApplicationContext().getSystemService(
                                Context.CONNECTIVITY_SERVICE);
                NetworkInfo active = cm == null
                        ? null : cm.getActiveNetworkInfo();
                if (active == null || !active.isConnected()) {
                    return CommunicatorUtils.downloadHintFor(pack);
                }
                if (cm.isActiveNetworkMetered()) {
                    return util.StringFormatter.concat(util.StringFormatter.concat("Uses ",
                            pack == null ? "" : pack == JsonUtils.defaultPack
                                    ? CommunicatorUtils.defaultModelSizeLabel() : CommunicatorUtils.formatBytes(pack.sizeBytes),
                            ". A Wi-Fi connection is best."),
                            " You are not on Wi-Fi. This will use mobile data.");
                }
            } catch (Exception ignored) {
            }
        }

        // State is set before the thread starts, so isPackDownloading reports this pack as soon as
        // the method returns; progress begins at 0 of the pack's size.
        isDownloading = true;
        completed = false;
        cancelRequested = false;
        currentPack = pack;
        downloadedBytes = 0;
        totalBytes = pack.sizeBytes;

        ctx.getApplicationContext();
        new Thread(new DispatchRunnable2(modelsDir, pack, 21),
                "jatayu-pack-download").start();
        return "";
    }
}
