package webkit;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import webview.WebViewAdapter;

/**
 * Hands the WebView provider's calls to the app's start-up objects. Kind 2 wraps the start-up
 * config, which answers through a kind-27 WebViewAdapter; kind 0 wraps the callback that hears of
 * success and kind 1 the one that hears of failure. Each call goes to the wrapped object's method
 * of the same name.
 */
public final class StartUpCallbackAdapter implements InvocationHandler {

    public final Object delegate;
    public final int kind;

    public StartUpCallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.delegate = kind == 2 ? new WebViewAdapter(target, 27) : target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        for (Method candidate : delegate.getClass().getMethods()) {
            int count = args == null ? 0 : args.length;
            if (candidate.getName().equals(method.getName()) && candidate.getParameterCount() == count) {
                try {
                    return candidate.invoke(delegate, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
        throw new UnsupportedOperationException(method.getName());
    }
}
