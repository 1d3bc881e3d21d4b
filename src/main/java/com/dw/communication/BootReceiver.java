/*
 * On each received broadcast, it copies the stored translation engine mode into a v2 preference
 * key once. Then, for a signed-in session, it restarts background alert polling and the language
 * pack peer service if their settings allow.
 */
package com.dw.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class BootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Context appContext = context.getApplicationContext();
    SharedPreferences config = appContext.getSharedPreferences("dw_config", Context.MODE_PRIVATE);
    appContext.getApplicationContext().getSharedPreferences("dw_config", Context.MODE_PRIVATE);
    // One-time migration of the stored translation engine mode to the v2 key
    if (!config.contains("translation_engine_mode_v2")) {
      String mode;
      if (config.contains("translation_engine_mode_v1")) {
        // An existing v1 value takes priority and is normalized before it is stored.
        mode = CommunicatorUtils.normalizeTranslationMode(config.getString("translation_engine_mode_v1", ""));
      } else if (config.contains("premium_translation_experimental_v1")
          && !config.getBoolean("premium_translation_experimental_v1", false)) {
        // A stored experimental flag that is false selects "best".
        mode = "best";
      } else {
        mode = "automatic";
      }
      // "premium" is never carried into v2; it becomes "automatic".
      String migrated = "premium".equals(mode) ? "automatic" : mode;
      // Once the v2 key exists, later broadcasts skip this whole block.
      config.edit().putString("translation_engine_mode_v2", migrated).apply();
    }
    Session session = new AccountStore(context).loadSession();
    // Alerts default to on, so a missing preference still starts the service.
    if (config.getBoolean("background_alerts", true) && session != null && session.signedIn) {
      MessagePollingService.startAlertService(context);
    }
    // This setting lives in its own preferences file and defaults to off.
    if (context
            .getSharedPreferences("dw_language_pack_peer", Context.MODE_PRIVATE)
            .getBoolean("enabled", false)
        && session != null
        && session.signedIn) {
      LanguagePackPeerService.setEnabled(context, true);
    }
  }
}
