/*
 * Turns the announcement settings captured at construction into one JSON payload and sends it
 * through `session2.sendBroadcast` with the stored session. A fixed display mode, animation and a
 * priority derived from the category are added along the way. Whether sending succeeds or JSON
 * building fails, the outcome is wrapped in one result. That result is handed to a
 * `PasswordUpdateTask` run on the UI thread, together with the button and dialog.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.widget.Button;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single-use task: every input is fixed in final fields by the constructor, so `run` sends
 * exactly what was captured when the task was created.
 */
public final class AnnouncementPublisher implements Runnable {

        public final MainActivity activity;

        public final String category;

        public final String title;

        public final String body;

        public final String richHtml;

        public final String heroKey;

        public final String theme;

        public final String actionKind;

        public final String actionUrl;

        public final String targetEmail;

        public final boolean skippable;

        public final boolean showOnce;

        public final Session session;

        public final Button button;

        public final AlertDialog dialog;
        /**
         * Parameter names differ from field names here: `html` is stored as `richHtml` and `hero`
         * as `heroKey`, which are also the JSON keys used in `run`.
         */
        public AnnouncementPublisher(MainActivity activity, String category, String title, String body, String html, String hero, String theme, String actionKind, String actionUrl, String targetEmail, boolean skippable, boolean showOnce, Session session, Button button, AlertDialog dialog) {
                this.activity = activity;
                this.category = category;
                this.title = title;
                this.body = body;
                this.richHtml = html;
                this.heroKey = hero;
                this.theme = theme;
                this.actionKind = actionKind;
                this.actionUrl = actionUrl;
                this.targetEmail = targetEmail;
                this.skippable = skippable;
                this.showOnce = showOnce;
                this.session = session;
                this.button = button;
                this.dialog = dialog;
        }

        @Override
        public void run() {

              MainActivity me = activity;

              String category = this.category;

              String title = this.title;

              String body = this.body;

              String html = this.richHtml;

              String hero = this.heroKey;

              String theme = this.theme;

              String actionKind = this.actionKind;

              String actionUrl = this.actionUrl;

              String email = this.targetEmail;

              boolean skippable = this.skippable;

              boolean showOnce = this.showOnce;

              Session session = this.session;

              Button button = this.button;

              AlertDialog dialog = this.dialog;

              boolean selected = com.dw.communication.MainActivity.previewsPaused;

              // Assigned on both the success path and the `JSONException` path, so it is always
              // set before being handed to the UI task.
              androidx.fragment.app.a_2 result;

              try {

                JSONObject payload = new JSONObject();

                payload.put("category", category);

                payload.put("title", title);

                payload.put("body", body);

                payload.put("richHtml", html);

                payload.put("heroKey", hero);

                payload.put("theme", theme);

                // Display mode and animation are constants, not constructor inputs, so every
                // announcement sent by this task uses scroll and unroll.
                payload.put("displayMode", "scroll");

                payload.put("animation", "unroll");

                payload.put("actionKind", actionKind);

                payload.put("actionUrl", actionUrl);

                payload.put("targetEmail", email);

                // Priority is chosen from the category: "critical" gives 100, "security" 95,
                // "achievement" 75, and any other value gives 60. A null category also gives 60,
                // because `equals` on a literal with a null argument returns false.
                payload.put(

                    "priority",

                    "critical".equals(category)

                        ? 100

                        : "security".equals(category)

                            ? 95

                            : "achievement".equals(category) ? 75 : 60

                );

                payload.put("skippable", skippable);

                payload.put("showOnce", showOnce);

                result = me.session2.sendBroadcast(payload, session);

              } catch (JSONException error) {

                // Only JSON building is caught here; the exception message becomes the failure
                // text of the result.
                result = new androidx.fragment.app.a_2(false, null, error.getMessage(), 0, 3);

              }

              // The UI work is posted with `runOnUiThread` instead of done here, and mode 1
              // selects which `PasswordUpdateTask` behaviour handles the button, dialog and
              // result.
              me.runOnUiThread(new PasswordUpdateTask(me, button, result, dialog, 1));

        }

}
