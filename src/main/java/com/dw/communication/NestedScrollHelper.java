/*
 * One class with three uses, chosen by the constructor, sharing five loosely typed fields. The
 * JSON constructor validates a work-project response into the viewer, project, tasks, members and
 * a canManage flag. The Forms constructor stores an activity, session, chat and liveness check,
 * and sendRequest uses them to call the Forms API. The nested-scroll methods read scrollView as a
 * NestedScrollView, members and project as the parents for scroll types 1 and 0, tasks as a
 * reusable int[2], and canManage as the enable flag, so each method only works on an instance
 * filled for its use.
 */
package com.dw.communication;

import android.util.Log;
import android.view.ViewParent;

import androidx.core.widget.NestedScrollView;


import java.io.IOException;
import java.util.ArrayList;

import nestedscroll.ConsumingScrollParent;
import nestedscroll.ScrollParent;

import org.json.JSONException;
import org.json.JSONObject;

public final class NestedScrollHelper {
    public Object scrollView;
    public Object tasks;
    public boolean canManage;
    public Object members;
    public Object project;

    /**
     * Fills the fields in order: viewer account, canManage, the validated project, up to 100
     * tasks, then members with a limit of 10000. Any invalid part throws before the later fields
     * are set.
     */
    public NestedScrollHelper(String workspaceId, String projectId, String viewerId, JSONObject body)
            throws JSONException {
        scrollView = WorkValidation.verifyViewerAccount(viewerId, body);
        canManage = WorkValidation.getRequiredBoolean("canManage", body);
        JSONObject object = body.getJSONObject("project");
        project = WorkValidation.validateProject(workspaceId, object);
        // The returned project id must equal the normalized projectId argument.
        WorkValidation.require("Wrong project returned.",
                WorkValidation.normalizeUuid(projectId).equals(((JSONObject) project).getString("id")));
        tasks = WorkValidation.getWorkList(body, "tasks", 100);
        // Each task is checked against the requested projectId.
        for (JSONObject task : (ArrayList<JSONObject>) tasks) {
            WorkValidation.validateTask(projectId, task);
        }
        members = WorkValidation.getWorkList(body, "members", 10000);
    }

    /** A forms space's context: its activity, session and chat, the check that keeps it current, and whether it is direct (the chat's own list). */
    public NestedScrollHelper(MainActivity activity, Session session, Conversation2 chat, SessionStillActiveCondition alive, boolean direct) {
        tasks = activity;
        scrollView = session;
        members = chat;
        project = alive;
        canManage = direct;
    }

    /**
     * The liveness check stored in project must pass before any call. For a direct chat's
     * "spaceList" action, the chat's normalized id is added as conversationId to a copy of the
     * body, so the caller's object is left unchanged.
     */
    public JSONObject sendRequest(String action, JSONObject body) throws IOException, JSONException {
        Conversation2 chat = (Conversation2) members;
        CommunicatorUtils.requireCondition("Reopen Forms from Work.",
                ((CanShowCheck) project).getAsBoolean());
        if (canManage && "spaceList".equals(action)) {
            CommunicatorUtils.requireCondition("Reopen this chat.", chat != null);
            JSONObject copy = new JSONObject(body.toString());
            String conversationId = chat.id;
            conversationId = WorkValidation.normalizeUuid(conversationId);
            body = copy.put("conversationId", conversationId);
        }
        // The request uses the session token stored in scrollView and a new ConnectionPool(11) on
        // every call.
        return ChatUtils.callFormsApi(((Session) scrollView).sessionToken, action, body,
                new ConnectionPool(11));
    }

    /**
     * members is cast to ArrayList, so this fits the project-parsing use, where members holds the
     * list returned by getWorkList.
     */
    public void reset() {
        ((ArrayList) members).clear();
        tasks = null;
        scrollView = null;
        project = null;
        canManage = false;
    }

    /**
     * Only the type-0 parent gets flings. A parent lacking onNestedPreFling raises
     * AbstractMethodError, which is logged and counted as not consumed.
     */
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        ViewParent parent;
        if (canManage && (parent = getViewParent(0)) != null) {
            NestedScrollView view = (NestedScrollView) this.scrollView;
            try {
                return parent.onNestedPreFling(view, velocityX, velocityY);
            } catch (AbstractMethodError exception) {
                Log.e("ViewParentCompat",
                        "ViewParent " + ((Object) parent)
                                + " does not implement interface method onNestedPreFling",
                        exception);
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true when the parent consumed any distance. A zero delta clears offsetInWindow if it
     * is given and returns false either way.
     */
    public boolean dispatchNestedPreScroll(int dx, int dy, int type, int[] consumed, int[] offsetInWindow) {
        ViewParent parent;
        NestedScrollView scrollView = (NestedScrollView) this.scrollView;
        boolean consumedScroll = false;
        if (canManage && (parent = getViewParent(type)) != null) {
            int startY;
            if (dx == 0 && dy == 0) {
                if (offsetInWindow != null) {
                    offsetInWindow[0] = 0;
                    offsetInWindow[1] = 0;
                    return false;
                }
            } else {
                int startX = 0;
                startY = 0;
                if (offsetInWindow != null) {
                    // The window position is read before and after the parent's pre-scroll, so
                    // offsetInWindow ends up holding the view's movement. Example: y 300 before
                    // and 260 after gives offsetInWindow[1] = -40.
                    scrollView.getLocationInWindow(offsetInWindow);
                    startX = offsetInWindow[0];
                    startY = offsetInWindow[1];
                }
                // When the caller passes no array, the int[2] kept in tasks is reused as scratch,
                // so no allocation is made per event.
                if (consumed == null) {
                    if ((int[]) this.tasks == null) {
                        this.tasks = new int[2];
                    }
                    consumed = (int[]) this.tasks;
                }
                consumed[0] = 0;
                consumed[1] = 0;
                // A ScrollParent receives the scroll type; a plain ViewParent is called only for
                // type 0.
                if (parent instanceof ScrollParent) {
                    ((ScrollParent) parent).onNestedPreScroll(dx, dy, type, consumed);
                } else if (type == 0) {
                    try {
                        parent.onNestedPreScroll(scrollView, dx, dy, consumed);
                    } catch (AbstractMethodError ex) {
                        Log.e("ViewParentCompat",
                                "ViewParent " + parent
                                        + " does not implement interface method onNestedPreScroll", ex);
                    }
                }
                if (offsetInWindow != null) {
                    scrollView.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] -= startX;
                    offsetInWindow[1] -= startY;
                }
                // startY is reused here to hold the horizontal consumed amount.
                startY = consumed[0];
                if (startY == 0) {
                    if (consumed[1] == 0) {
                        return false;
                    }
                }
                consumedScroll = true;
                return consumedScroll;
            }
        }
        return false;
    }

    /**
     * Reports scroll distance left over after this view's own scroll to the parent for the given
     * type. All-zero deltas zero offsetInWindow when it is given and return false either way.
     */
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow, int type, int[] consumed) {
        NestedScrollView scrollView = (NestedScrollView) this.scrollView;
        if (canManage) {
            ViewParent parent = getViewParent(type);
            if (parent != null) {
                if (dxConsumed == 0 && dyConsumed == 0 && dxUnconsumed == 0 && dyUnconsumed == 0) {
                    if (offsetInWindow != null) {
                        offsetInWindow[0] = 0;
                        offsetInWindow[1] = 0;
                    } else {
                        return false;
                    }
                } else {
                    int startX = 0;
                    int startY = 0;
                    if (offsetInWindow != null) {
                        scrollView.getLocationInWindow(offsetInWindow);
                        startX = offsetInWindow[0];
                        startY = offsetInWindow[1];
                    }
                    // Only the scratch array is zeroed; an array supplied by the caller is added
                    // to as it stands.
                    if (consumed == null) {
                        if ((int[]) this.tasks == null) {
                            this.tasks = new int[2];
                        }
                        consumed = (int[]) this.tasks;
                        consumed[0] = 0;
                        consumed[1] = 0;
                    }
                    if (parent instanceof ConsumingScrollParent) {
                        ((ConsumingScrollParent) parent).onNestedScroll(scrollView, dxConsumed, dyConsumed,
                                dxUnconsumed, dyUnconsumed, type, consumed);
                    } else {
                        // A parent without the consuming interface is treated as taking all
                        // unconsumed distance. Example: dyUnconsumed 30 adds 30 to consumed[1].
                        consumed[0] += dxUnconsumed;
                        consumed[1] += dyUnconsumed;
                        if (parent instanceof ScrollParent) {
                            ((ScrollParent) parent).onNestedScroll(scrollView, dxConsumed, dyConsumed, dxUnconsumed,
                                            dyUnconsumed, type);
                        } else if (type == 0) {
                            try {
                                parent.onNestedScroll(scrollView, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
                            } catch (AbstractMethodError exception) {
                                Log.e("ViewParentCompat",
                                        "ViewParent " + ((Object) parent)
                                                + " does not implement interface method onNestedScroll",
                                        exception);
                            }
                        }
                    }
                    if (offsetInWindow != null) {
                        scrollView.getLocationInWindow(offsetInWindow);
                        offsetInWindow[0] -= startX;
                        offsetInWindow[1] -= startY;
                    }
                    // True whenever a parent exists and any delta is non-zero, however much was
                    // actually consumed.
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Type 0 maps to project, type 1 to members, and any other type to null, which makes the
     * dispatch methods return false.
     */
    public ViewParent getViewParent(int i) {
        if (i != 0) {
            if (i != 1) {
                return null;
            }
            return (ViewParent) this.members;
        }
        return (ViewParent) this.project;
    }

    /**
     * All fields stay null and canManage false, so the dispatch methods return false until the
     * fields are set.
     */
    public NestedScrollHelper() {}
}
