package signatures;

import com.google.android.gms.internal.mlkit_genai_proofreading.em;

/** The JVM signature of a field: its name and type descriptor such as "I". */
public final class FieldSignature extends em {

    public FieldSignature(String name, String desc) {
        super(name, desc);
    }
}
