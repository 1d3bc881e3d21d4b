package boundary;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Hands the calls that WebView makes through a boundary interface to the app's object: each call
 * goes to the delegate's public method of the same name and parameter types.
 */
public final class InvocationHandlerAdapter implements InvocationHandler {

    public final Object delegate;

    public InvocationHandlerAdapter(Object delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Method target = delegate.getClass().getMethod(method.getName(), method.getParameterTypes());
        try {
            return target.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
