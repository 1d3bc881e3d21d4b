package com.dw.communication;

import app.installs.InstallationManager;

import javaresolve.TypeParameterResolver;

import owners.ParameterOwner;
import scopes.ScopeOwner;

/** Resolves the type parameters of one owner inside a context, after those of the context it was copied from. */
public final class ScopedResolver implements TypeParameterResolver {

    public final InstallationManager context;
    public final ScopeOwner containingDeclaration;
    public final ParameterOwner typeParameterOwner;
    public final int typeParametersIndexOffset;

    public ScopedResolver(InstallationManager context, ScopeOwner containingDeclaration, ParameterOwner typeParameterOwner, int typeParametersIndexOffset) {
        this.context = context;
        this.containingDeclaration = containingDeclaration;
        this.typeParameterOwner = typeParameterOwner;
        this.typeParametersIndexOffset = typeParametersIndexOffset;
    }
}
