package q;

import java.util.concurrent.CompletableFuture;

/** Completes the future a scheduled task was handed out as: with its result or its failure. */
public final class d_2 {

    public final CompletableFuture future = new CompletableFuture();

    public boolean set(Object value) {
        return future.complete(value);
    }

    public boolean setException(Throwable failure) {
        return future.completeExceptionally(failure);
    }
}
