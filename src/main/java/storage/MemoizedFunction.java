package storage;

import java.util.HashMap;

import kotlin.jvm.functions.Function1;

/** A function that computes its value for each argument once and then answers from its cache. */
public final class MemoizedFunction {

    private final Function1 compute;
    private final HashMap<Object, Object> values = new HashMap<>();

    public MemoizedFunction(Function1 compute) {
        this.compute = compute;
    }

    public synchronized Object invoke(Object argument) {
        if (values.containsKey(argument)) {
            return values.get(argument);
        }
        Object value = compute.invoke(argument);
        values.put(argument, value);
        return value;
    }
}
