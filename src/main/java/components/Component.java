package components;

import java.util.Set;

/** A component: the dependencies it declares and the event types it publishes. */
public final class Component {

    public final Set<ComponentDependency> dependencies;
    public final Set<Class<?>> publishedEvents;

    public Component(Set<ComponentDependency> dependencies, Set<Class<?>> publishedEvents) {
        this.dependencies = dependencies;
        this.publishedEvents = publishedEvents;
    }
}
