package computations;

import app.installs.InstallationManager;

import kotlin.jvm.functions.Function0;

/**
 * Works out the lazy value of a copied resolution context (kind 1: for a new owner, kind 2: with
 * added annotations): the copy carries on the value of the context it was made from.
 */
public final class ContextComputation implements Function0 {

    public final InstallationManager context;
    public final Object argument;
    public final int kind;

    public ContextComputation(InstallationManager context, Object argument, int kind) {
        this.context = context;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return context.state;
    }
}
