package components;

import java.util.ArrayList;

/** Collects what a component provides, what it needs and the factory that makes it. */
public final class ComponentBuilder {

    public final Class type;
    public final boolean intoSet;
    public final ArrayList<ComponentDependency> dependencies = new ArrayList<>();
    public Object factory;

    public ComponentBuilder(Class type, boolean intoSet) {
        this.type = type;
        this.intoSet = intoSet;
    }

    public ComponentBuilder add(ComponentDependency dependency) {
        dependencies.add(dependency);
        return this;
    }

    public ComponentSpec build() {
        return new ComponentSpec(type, intoSet, new ArrayList<>(dependencies), factory);
    }
}
