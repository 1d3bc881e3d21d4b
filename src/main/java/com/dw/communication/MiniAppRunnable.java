/*
 * Runs one of two mini-app actions on the activity, picked by mode. Mode 0 calls a named page
 * function with the payload, and any other mode opens a share chooser for a file.
 */
package com.dw.communication;

import android.app.AlertDialog;

import org.json.JSONObject;

import util.StringFormatter;

public final
class MiniAppRunnable implements Runnable
{
    public final int mode;
    public final MiniAppActivity activity;
    public final String name;
    public final String payload;

    public MiniAppRunnable(MiniAppActivity activity, String name, String payload, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.name = name;
        this.payload = payload;
    }

    public final void run()
    {
        switch (mode) {
            case 0: {
                String value = payload;
                String name = this.name;
                MiniAppActivity c = activity;
                // Script runs only while the web view exists, the activity is not destroyed and
                // IdentifierCheck accepts the name. The name is spliced into the script unquoted.
                if ((c.webView != null) && !c.destroyed && IdentifierCheck.isValid(name)) {
                    // Builds window.f&&window.f("..."); for a name f, so a missing function is
                    // skipped instead of throwing. JSONObject.quote escapes the payload into a
                    // string literal.
                    String js = StringFormatter.builder("window.", name, "&&window.", name, "(").append(JSONObject.quote(value)).append(");").toString();
                    c.webView.evaluateJavascript(js, null);
                }
                return;
            }
            default: {
                String value = payload;
                String filename = name;
                MiniAppActivity c = activity;
                int runtimeFlag = MiniAppActivity.BACKGROUND_COLOR;
                c.getClass();
                // Here name is the filename shown in the title. The chosen item index goes to
                // DialogClickHandler4 mode 17 along with the payload.
                new AlertDialog.Builder(c).setTitle("Share " + filename).setItems(new String[]{"Eagle chats and groups", "Other apps"}, new DialogClickHandler4((Object) c, value, filename, 17)).setNegativeButton("Cancel", null).show();
                return;
            }
        }
    }
}
