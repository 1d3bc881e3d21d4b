/*
 * Reports whether MainActivity is still in the situation captured when the check was built. Every
 * mode first requires that sessionInfo and session2 are the very objects captured, compared by
 * reference, and that the captured chat id equals session.resolveSupabaseUrl(). After that, mode 0
 * needs screenState 7 with no currentChat open, and mode 1 needs session.isSupabase(). Any other
 * mode needs the mode 0 conditions plus an activity that is neither finishing nor destroyed. The
 * activity fields are read again on each call, so the answer can change from one call to the next.
 */
package com.dw.communication;

import app.remote.BackendClient;

import java.util.function.BooleanSupplier;

public final class ActivityStateCheck implements BooleanSupplier {
    public final int mode;
    public final MainActivity activity;
    public final Session expectedState;
    public final BackendClient expectedPresenter;
    public final String expectedChatId;

    public ActivityStateCheck(MainActivity mainActivity, Session session, BackendClient backendClient, String chatId, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.expectedState = session;
        this.expectedPresenter = backendClient;
        this.expectedChatId = chatId;
    }

    @Override
    public final boolean getAsBoolean() {
        boolean result;
        switch (mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                // This is a reference comparison, so a different Session object with equal content
                // still fails. Replacing sessionInfo therefore makes every check built with the
                // old object return false.
                boolean matchesState = mainActivity.sessionInfo == this.expectedState;
                result = false;
                if (matchesState) {
                    boolean matchesPresenter = mainActivity.session2 == this.expectedPresenter;
                    if (matchesPresenter) {
                        String chatId = mainActivity.session.resolveSupabaseUrl();
                        // equals is called on the captured id, so that id must be non-null; a null
                        // URL from the session simply gives false.
                        boolean matchesChatId = this.expectedChatId.equals(chatId);
                        if (matchesChatId) {
                            if (mainActivity.screenState == 7) {
                                boolean isNull = mainActivity.currentChat == null;
                                if (isNull) {
                                    result = true;
                                }
                            }
                        }
                    }
                }
                return result;
            case 1:
                MainActivity mainActivity2 = this.activity;
                boolean matchesState2 = mainActivity2.sessionInfo == this.expectedState;
                result = false;
                if (matchesState2) {
                    boolean matchesPresenter2 = mainActivity2.session2 == this.expectedPresenter;
                    if (matchesPresenter2) {
                        String supabaseUrl = mainActivity2.session.resolveSupabaseUrl();
                        boolean matchesChatId2 = this.expectedChatId.equals(supabaseUrl);
                        if (matchesChatId2) {
                            if (mainActivity2.session.isSupabase()) {
                                result = true;
                            }
                        }
                    }
                }
                return result;
            // Every mode other than 0 and 1 lands here, so passing 2 or any other value gets the
            // stricter check that also looks at the activity lifecycle.
            default:
                MainActivity mainActivity3 = this.activity;
                boolean matchesState3 = mainActivity3.sessionInfo == this.expectedState;
                result = false;
                if (matchesState3) {
                    boolean matchesPresenter3 = mainActivity3.session2 == this.expectedPresenter;
                    if (matchesPresenter3) {
                        String chatId2 = mainActivity3.session.resolveSupabaseUrl();
                        boolean matchesChatId3 = this.expectedChatId.equals(chatId2);
                        if (matchesChatId3) {
                            if (mainActivity3.screenState == 7) {
                                boolean isNull2 = mainActivity3.currentChat == null;
                                if (isNull2) {
                                    boolean isActive = false;
                                    // Both flags must be clear; for example, an activity on screen
                                    // 7 that has begun finishing returns false.
                                    if (!mainActivity3.isFinishing() && !mainActivity3.isDestroyed()) {
                                        isActive = true;
                                    }
                                    result = isActive;
                                }
                            }
                        }
                    }
                }
                return result;
        }
    }
}
