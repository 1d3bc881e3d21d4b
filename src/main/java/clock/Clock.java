package clock;

import android.os.SystemClock;

/** Tells the time in milliseconds: WALL the wall-clock time, UPTIME the time since boot. */
public interface Clock {

    Clock WALL = System::currentTimeMillis;
    Clock UPTIME = SystemClock::elapsedRealtime;

    long getTime();
}
