package reflection;

import calls.Caller;

import reflect.ReflectedFunction;

/** A reflected function with the caller that invokes its Java member; null when it has none. */
public abstract class CallableImpl implements ReflectedFunction {

    public abstract Caller getCaller();
}
