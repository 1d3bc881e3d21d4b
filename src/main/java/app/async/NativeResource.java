package app.async;

import java.util.concurrent.Executor;

/** A native resource; release frees it on the given executor. */
public abstract class NativeResource {

    public abstract void release(Executor executor);
}
