// Stand-in for the WebView support library's boundary reflection helper (obfuscated gb.b_2; the
// AndroidX WebKit boundary is not to be had here): turns an invocation handler that WebView hands
// back into an object of the support library's interface.
package gb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class b_2 {

    private b_2() {
    }

    /** A proxy of type that hands its calls to handler; null for a null handler. */
    public static <T> T b(Class<T> type, InvocationHandler handler) {
        if (handler == null) {
            return null;
        }
        return type.cast(Proxy.newProxyInstance(b_2.class.getClassLoader(), new Class<?>[] {type}, handler));
    }
}
