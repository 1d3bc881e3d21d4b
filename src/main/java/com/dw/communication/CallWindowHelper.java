/*
 * Static helpers that let incoming-call and call activities show over the lock screen and turn the
 * screen on, plus a factory for a DelegateLastClassLoader.
 */
package com.dw.communication;

import dalvik.system.DelegateLastClassLoader;

/** Small wrappers around lock-screen window flags and the delegate-last class loader. */
public abstract class CallWindowHelper {
    public static void showIncomingOverLockScreen(IncomingCallActivity activity) {
        // setShowWhenLocked and setTurnScreenOn are Activity methods added in API level 27.
        activity.setShowWhenLocked(true);
    }

    public static void showOverLockScreen(CallActivity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOnForIncomingCall(IncomingCallActivity activity) {
        activity.setTurnScreenOn(true);
    }

    public static void turnScreenOnForCall(CallActivity activity) {
        activity.setTurnScreenOn(true);
    }

    public static DelegateLastClassLoader createDelegateLoader(ClassLoader parent, String dexPath) {
        // A DelegateLastClassLoader looks up classes in dexPath before asking parent, except for
        // platform boot classes, which still come first.
        return new DelegateLastClassLoader(dexPath, parent);
    }

    public static void noOp() {
    }
}
