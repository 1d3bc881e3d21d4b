package boundary;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/** Makes WebView's objects usable through the boundary interfaces that the app knows them by. */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /** The WebView object behind the handler as the given interface; null for no object. */
    public static Object castTo(Class boundaryInterface, InvocationHandler handler) {
        if (handler == null) {
            return null;
        }
        return Proxy.newProxyInstance(boundaryInterface.getClassLoader(), new Class[]{boundaryInterface}, handler);
    }
}
