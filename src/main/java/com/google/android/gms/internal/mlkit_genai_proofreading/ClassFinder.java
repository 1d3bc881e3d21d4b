package com.google.android.gms.internal.mlkit_genai_proofreading;

import lookup.LookupResult;
import metadata.MetadataVersionSpec;
import names.ClassIdentifier;

/** Finds the binary class of a class id, for the given metadata version; null when it has none. */
public interface ClassFinder {
    LookupResult findClass(ClassIdentifier classId, MetadataVersionSpec metadataVersion);
}
