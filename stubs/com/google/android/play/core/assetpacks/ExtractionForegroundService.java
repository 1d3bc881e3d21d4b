// Stand-in for Play Core's ExtractionForegroundService (com.google.android.play.core.assetpacks):
// the service that asset pack extraction binds to. It hands out a binder holding itself; with no
// packs to extract here it does no other work.
package com.google.android.play.core.assetpacks;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import oblanex.session.ExtractionBinder;

public class ExtractionForegroundService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new ExtractionBinder(this);
    }
}
