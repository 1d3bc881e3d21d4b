package storage;

import kotlin.jvm.functions.Function1;

/** Makes the memoized functions that resolved declarations are kept in. */
public final class StorageProvider {

    public MemoizedFunction createMemoizedFunction(Function1 compute) {
        return new MemoizedFunction(compute);
    }
}
