/*
 * Looks up a class with ClassFinder.findClass, using the given identifier and metadata version,
 * and unwraps the BinaryClass from the LookupResult; returns null when findClass returns null.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import finder.BinaryClass;
import com.google.android.gms.internal.mlkit_genai_proofreading.ClassFinder;
import kotlin.jvm.internal.Intrinsics;
import lookup.LookupResult;
import metadata.MetadataVersionSpec;
import names.ClassIdentifier;

public abstract class zi {
    public static final BinaryClass a(ClassFinder finder, ClassIdentifier classId, MetadataVersionSpec metadataVersion) {
        Intrinsics.checkNotNullParameter(finder, "<this>");
        Intrinsics.checkNotNullParameter(classId, "classId");
        Intrinsics.checkNotNullParameter(metadataVersion, "metadataVersion");
        LookupResult result = finder.findClass(classId, metadataVersion);
        if (result != null) {
            // result.value is cast to BinaryClass, so a value of another type throws
            // ClassCastException here.
            return (BinaryClass) result.value;
        }
        return null;
    }
}
