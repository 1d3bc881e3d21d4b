package components;

/**
 * What a component needs: type is 0 optional, 1 required or 2 a set of all contributions;
 * injection is 0 the instance itself, 1 a provider of it.
 */
public final class ComponentDependency {

    public final int type;
    public final int injection;
    public final Class anInterface;

    public ComponentDependency(int type, int injection, Class anInterface) {
        this.type = type;
        this.injection = injection;
        this.anInterface = anInterface;
    }

    public static ComponentDependency required(Class anInterface) {
        return new ComponentDependency(1, 0, anInterface);
    }
}
