/*
 * Derives new InstallationManager instances from an existing one, always reusing its store cast to
 * ResolverComponents. Method a builds a lazy value from the manager and the owner. It then uses a
 * ScopedResolver wrapping the given context, or the original source when there is no context.
 * Method b returns its input unchanged when there are no extra annotations. Otherwise it builds a
 * manager with the same store and source and a new lazy value.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import annotations.Annotations;

import app.installs.InstallationManager;

import com.dw.communication.ScopedResolver;

import computations.ContextComputation;
import deferred.InitMode;
import lazy.LazyValue;
import owners.ParameterOwner;
import javaresolve.ResolverComponents;
import javaresolve.TypeParameterResolver;
import scopes.ScopeOwner;

public abstract class ah {
    /**
     * Copies the context for a new owner; bit 2 of {@code mask} means {@code context} was not given.
     */
    public static InstallationManager a(InstallationManager securityManager, ScopeOwner expectedType, ParameterOwner context, int mask) {
        InstallationManager securityManager2;
        // Bit 2 overrides the argument: mask 3 forces a null context even if one was passed, while
        // mask 1 keeps the argument.
        if ((mask & 2) != 0) {
            context = null;
        }
        // Created before the branch, so both possible results receive the same lazy value built
        // with kind 1.
        LazyValue lazy = ik.a(InitMode.NONE, new ContextComputation(securityManager, expectedType, 1));
        ResolverComponents typeTable = (ResolverComponents) securityManager.store;
        if (context != null) {
            securityManager2 = new InstallationManager(typeTable, new ScopedResolver(securityManager, expectedType, context, 0), lazy);
        } else {
            // Without a context, the new manager reuses the original's source resolver unchanged.
            securityManager2 = new InstallationManager(typeTable, (TypeParameterResolver) securityManager.source, lazy);
        }
        return securityManager2;
    }

    public static final InstallationManager b(InstallationManager securityManager, Annotations additionalAnnotations) {
        // Empty annotations return the very same object instead of a copy, so callers cannot rely
        // on getting a new instance.
        if (additionalAnnotations.isEmpty()) {
            return securityManager;
        }
        return new InstallationManager((ResolverComponents) securityManager.store, (TypeParameterResolver) securityManager.source, ik.a(InitMode.NONE, new ContextComputation(securityManager, additionalAnnotations, 2)));
    }
}
