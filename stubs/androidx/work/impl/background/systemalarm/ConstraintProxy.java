// Stand-in for WorkManager's ConstraintProxy receivers (androidx.work is not on this build's class
// path): the four proxy components that the files enable or disable by class.
package androidx.work.impl.background.systemalarm;

public abstract class ConstraintProxy {
    public static class BatteryNotLowProxy extends ConstraintProxy {
    }

    public static class BatteryChargingProxy extends ConstraintProxy {
    }

    public static class StorageNotLowProxy extends ConstraintProxy {
    }

    public static class NetworkStateProxy extends ConstraintProxy {
    }
}
