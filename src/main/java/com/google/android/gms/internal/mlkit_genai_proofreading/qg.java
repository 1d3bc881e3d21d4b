package com.google.android.gms.internal.mlkit_genai_proofreading;

import descriptors.ClassInfo;

import names.SimpleName;

import params.ParameterInfo;

/** A logged message type; it is only registered with its encoder. Also finds an annotation class's parameter by name. */
public final class qg {

    /** The classes looked up by id carry no members, so no parameter is found: null. */
    public static ParameterInfo b(SimpleName name, ClassInfo annotationClass) {
        return null;
    }
}
