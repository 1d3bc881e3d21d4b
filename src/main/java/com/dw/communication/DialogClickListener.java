/*
 * Handles a button press in one of two dialogs, picked by kind: kind 0 asks the system to grant
 * the stored permissions to the attendance screen under the stored request code, and kind 1
 * applies a theme choice on the main screen. In the theme case, requestCode holds the index that
 * is currently selected and voices holds a callback. Choosing the same index only closes the
 * dialog. Any other index stores the new style and element theme, then applies the theme, rebuilds
 * the layout and runs the callback, in that order.
 */
package com.dw.communication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class DialogClickListener implements DialogInterface.OnClickListener {
            /**
             * 0 selects the permission path; 1 is set by the main-screen constructor, and onClick
             * sends any value other than 0 down the theme path.
             */
            public final int kind;
            public final BaseActivity target;
            public final int requestCode;
            /**
             * Holds a String[] of permissions for kind 0 and a Runnable for kind 1; onClick casts
             * by kind, so a mismatched value throws ClassCastException.
             */
            public final Object voices;

            public DialogClickListener(int requestCode, MainActivity host, Runnable onApplied) {
                this.kind = 1;
                target = host;
                this.requestCode = requestCode;
                voices = onApplied;
            }

            public DialogClickListener(AttendanceActivity host, String[] permissions, int requestCode) {
                this.kind = 0;
                target = host;
                voices = permissions;
                this.requestCode = requestCode;
            }

            @Override public final void onClick(DialogInterface dialog, int which) {
                switch (kind) {
                    case 0: {
                        Activity location = (AttendanceActivity) target;
                        location.requestPermissions((String[]) voices, requestCode);
                        return;
                    }
                    default: {
                        String[] elementThemes = AppPrefs.elementThemeKeys;
                        MainActivity activity = (MainActivity) target;
                        int current = requestCode;
                        Runnable onApplied = (Runnable) voices;
                        // The dialog is dismissed first, so it closes even when the choice equals
                        // the current one and nothing else happens.
                        dialog.dismiss();
                        if (which != current) {
                            activity.beginThemeChange();
                            int i = 0;
                            String theme = "";
                            // The first four choices are plain styles, the rest are fluid element themes
                            if (which < 4) {
                                SharedPreferences.Editor editor = activity.getSharedPreferences("eagle_appearance", 0).edit();
                                // Reads indexes 0 to 4, so elementThemes needs at least five
                                // entries. theme ends as the empty string whether or not the loop
                                // matches, so a plain style writes an empty element_theme.
                                for (; i < 5; i++) {
                                    String candidate = elementThemes[i];
                                    if (candidate.equals("")) {
                                        theme = candidate;
                                        break;
                                    }
                                }
                                editor.putString("element_theme", theme).apply();
                                // Choices 0 to 3 index styleKeys directly; for example, which 2
                                // saves styleKeys[2].
                                AppPrefs.saveStyle(activity, AppPrefs.styleKeys[which]);
                            } else {
                                AppPrefs.saveStyle(activity, "fluid");
                                // Choices from 4 up index elementThemes from 0: which 6 picks
                                // elementThemes[2].
                                String chosen = elementThemes[which - 4];
                                SharedPreferences.Editor editor = activity.getSharedPreferences("eagle_appearance", 0).edit();
                                // The chosen key is stored only if it appears in the first five
                                // entries; otherwise element_theme is written empty.
                                for (; i < 5; i++) {
                                    String candidate = elementThemes[i];
                                    if (candidate.equals(chosen)) {
                                        theme = candidate;
                                        break;
                                    }
                                }
                                editor.putString("element_theme", theme).apply();
                            }
                            // The theme is applied before the layout is rebuilt, and the callback
                            // runs only after both.
                            activity.applyTheme();
                            activity.rebuildLayout();
                            onApplied.run();
                        }
                        return;
                    }
                }
            }
        }
