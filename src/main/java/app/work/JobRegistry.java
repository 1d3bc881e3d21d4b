package app.work;

import java.util.ArrayList;
import java.util.List;

/** The completion listeners of the running jobs, guarded by lock. */
public final class JobRegistry {

    public final Object lock = new Object();
    public final List<CompletionListener> listeners = new ArrayList<>();
}
