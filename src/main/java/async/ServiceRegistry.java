package async;

import java.util.HashMap;

/**
 * The app-wide registry of on-device ML services. Each service type is made once, on first
 * request, and the same instance is handed out after that.
 */
public final class ServiceRegistry {
    public static final ServiceRegistry INSTANCE = new ServiceRegistry();

    public final HashMap<Class<?>, Object> services = new HashMap<>();

    public static ServiceRegistry get() {
        return INSTANCE;
    }

    public synchronized Object getService(Class<?> type) {
        Object service = services.get(type);
        if (service == null) {
            try {
                service = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No " + type.getName() + " service", e);
            }
            services.put(type, service);
        }
        return service;
    }
}
