/*
 * Refreshes the visible mini-app list from a cached catalog file and then hands off to a
 * background task. loadCatalog reads the cache on the calling thread and merges it into the
 * bundled catalog. It then queues a DispatchRunnable2 with the application context and the
 * onLoaded callback on a shared single-thread executor.
 */
package com.dw.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class CatalogLoader {
    /**
     * With a single thread, queued loads run one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void loadCatalog(MainActivity activity, Runnable onLoaded) {
        Context appContext = activity.getApplicationContext();
        // A null application context skips the cache read, but the background task is still
        // queued, with a null context.
        if (appContext != null) {
            try {
                Context repositoryContext = appContext.getApplicationContext();
                File filesDir = repositoryContext.getFilesDir();
                File cache=null;
                // The cache is optional; corruption must degrade to the bundled catalog.
                if(filesDir==null) cache=null;
                else {
                    cache=new File(filesDir,"game-live");
                    cache=new File(cache,"catalog");
                }
                File lastGood_File=null;
                if(cache==null) lastGood_File=null;
                else lastGood_File=new File(cache,"last-good.json");
                String cachedCatalog=null;
                if(lastGood_File!=null&&lastGood_File.isFile()){
                    byte[] rawCatalog=Files.readAllBytes(lastGood_File.toPath());
                    // An empty file or one over 65536 bytes is ignored, and parseCatalog then gets
                    // null.
                    if(rawCatalog.length==0||rawCatalog.length>65536) cachedCatalog=null;
                    else cachedCatalog=new String(rawCatalog,StandardCharsets.UTF_8);
                }
                JSONObject cachedCatalog_Object=MiniAppCatalog.parseCatalog(cachedCatalog);
                // When parsing yields null, visibleApps keeps whatever value it already had.
                if(cachedCatalog_Object!=null){
                    ArrayList apps=MiniAppCatalog.mergeCatalog(MiniAppCatalog2.catalog,cachedCatalog_Object);
                    // The merged list is copied and wrapped as unmodifiable before being
                    // published.
                    apps=new ArrayList(apps);
                    MiniAppCatalog2.visibleApps=Collections.unmodifiableList(apps);
                }
            }
            catch(Exception localFailure){
                // Any failure in reading, parsing or merging falls back to the bundled catalog.
                MiniAppCatalog2.visibleApps = MiniAppCatalog2.catalog;
            }
        }
        executor.execute(
                new DispatchRunnable2(
                        appContext,
                        onLoaded,
                        18));
    }
}
