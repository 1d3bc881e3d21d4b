package com.google.android.gms.internal.mlkit_genai_proofreading;

import finder.BinaryClass;
import com.google.android.gms.internal.mlkit_genai_proofreading.ClassFinder;
import intrinsics.KotlinChecks;
import lookup.LookupResult;
import metadata.MetadataVersionSpec;
import names.ClassIdentifier;

public abstract class zi {
    /**
     * All three arguments are null-checked first. The method yields null when the finder has no
     * result, otherwise the result's value cast to BinaryClass.
     */
    public static final BinaryClass a(ClassFinder finder, ClassIdentifier classId, MetadataVersionSpec metadataVersion) {
        KotlinChecks.checkParameter(finder, "<this>");
        KotlinChecks.checkParameter(classId, "classId");
        KotlinChecks.checkParameter(metadataVersion, "metadataVersion");
        LookupResult result = finder.findClass(classId, metadataVersion);
        if (result != null) {
            return (BinaryClass) result.value;
        }
        return null;
    }
}
