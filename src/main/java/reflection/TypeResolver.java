package reflection;

import app.installs.InstallationManager;

import javaresolve.TypeParameterResolver;

/** Resolves the Java types of a resolution context, with the resolver of its type parameters. */
public final class TypeResolver {

    public final InstallationManager context;
    public final TypeParameterResolver typeParameterResolver;

    public TypeResolver(InstallationManager context, TypeParameterResolver typeParameterResolver) {
        this.context = context;
        this.typeParameterResolver = typeParameterResolver;
    }
}
