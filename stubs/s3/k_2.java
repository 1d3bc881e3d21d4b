// Stand-in for the Firebase components' event bus (obfuscated s3.k_2; Firebase is not to be had
// here): it keeps the handlers subscribed with a. Nothing publishes events in this build.
package s3;

import java.util.concurrent.CopyOnWriteArrayList;

public class k_2 {
    public final CopyOnWriteArrayList<Object> handlers = new CopyOnWriteArrayList<>();

    /** Subscribes handler to the data-collection change events. */
    public void a(Object handler) {
        handlers.add(handler);
    }
}
