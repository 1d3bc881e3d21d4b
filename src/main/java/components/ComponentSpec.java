package components;

import java.util.List;

/** One registered component: the type it provides, whether into a set, its needs and its factory. */
public final class ComponentSpec {

    public final Class type;
    public final boolean intoSet;
    public final List<ComponentDependency> dependencies;
    public final Object factory;

    public ComponentSpec(Class type, boolean intoSet, List<ComponentDependency> dependencies, Object factory) {
        this.type = type;
        this.intoSet = intoSet;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    public static ComponentBuilder builder(Class type) {
        return new ComponentBuilder(type, false);
    }

    /** A component that adds its instance to the set of all instances of the type. */
    public static ComponentBuilder intoSetBuilder(Class type) {
        return new ComponentBuilder(type, true);
    }
}
