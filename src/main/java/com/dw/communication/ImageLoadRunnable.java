/*
 * Loads an image for the activity. Mode 0 delegates to activity.loadImage, and any other mode
 * downloads and decodes the image here. The download path puts a decoded bitmap into bitmapCache
 * under cacheKey. It then takes the list of views waiting on that key out of avatarWaiters and
 * posts them with the bitmap to the UI thread.
 */
package com.dw.communication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public final class ImageLoadRunnable implements Runnable
{
  public final int mode;
  public final MainActivity activity;
  public final String url;
  public final String auth;
  public final String cacheKey;

  public ImageLoadRunnable(MainActivity activity, String url, String auth, String cacheKey, int mode){this.mode=mode; this.activity=activity; this.url=url; this.auth=auth; this.cacheKey=cacheKey;}
  @Override public final void run(){switch(mode){case 0:{MainActivity activity=this.activity; String url=this.url; String auth=this.auth; String cacheKey=this.cacheKey; boolean previewsPaused=MainActivity.previewsPaused;
                    activity.loadImage(url,auth,cacheKey,true); return;}
default:{MainActivity activity=this.activity; String url=this.url; String auth=this.auth; String cacheKey=this.cacheKey; boolean previewsPaused=MainActivity.previewsPaused;
                    // openConnection gets 8000 and 12000 as timeouts. Any exception, or a stream
                    // that does not decode, leaves bitmap null, and the connection is disconnected
                    // in finally either way. The waiter list is removed even after a failure, so
                    // those views are not updated later by this task. The UI update is posted only
                    // when both a bitmap and a waiter list exist.
                    Bitmap bitmap=null; HttpURLConnection connection=null; try{connection=activity.openConnection(8000,12000,url,auth,true); try(InputStream stream=connection.getInputStream()){bitmap=BitmapFactory.decodeStream(stream); if(bitmap!=null) activity.bitmapCache.put(cacheKey,bitmap);}}
catch(Exception ignored){} finally{if(connection!=null) connection.disconnect();} ArrayList views; synchronized(activity.avatarWaiters){views=(ArrayList)activity.avatarWaiters.remove(cacheKey);} if(bitmap!=null&&views!=null) activity.runOnUiThread(new DispatchRunnable(views,bitmap,19)); return;}}}
}
