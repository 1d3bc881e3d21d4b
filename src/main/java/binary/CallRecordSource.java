package binary;

import app.installs.InstallationManager;

import com.google.android.gms.internal.mlkit_genai_proofreading.nk;

import constants.ValueConstant;

import descriptors.SourceElements;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import names.ClassIdentifier;
import names.SimpleName;

/**
 * Loads the annotations of a class file: each one becomes a loader (an {@link nk}) that collects
 * its arguments against the annotation class, which the module's classes resolve.
 */
public final class CallRecordSource {

    public final InstallationManager classes;
    public final Collection<String> specialAnnotations;

    /** specialAnnotations: the ids ("package/Name") of the annotations whose value keeps nested annotations. */
    public CallRecordSource(InstallationManager classes, Collection<String> specialAnnotations) {
        this.classes = classes;
        this.specialAnnotations = specialAnnotations;
    }

    /** j: the arguments by name, k: this, l: the annotation class, m: its id, n: where the result goes. */
    public nk loadAnnotation(ClassIdentifier classId, SourceElements source, List result) {
        nk loader = new nk(0);
        loader.j = new HashMap();
        loader.k = this;
        loader.l = classes.resolveClass(classId, Collections.emptyList());
        loader.m = classId;
        loader.n = result;
        return loader;
    }

    public boolean isSpecialAnnotation(ClassIdentifier classId) {
        return specialAnnotations.contains(classId.packageName + "/" + classId.relativeName);
    }

    public static Object createConstant(CallRecordSource loader, SimpleName name, Object value) {
        return new ValueConstant(value);
    }
}
