package signatures;

import com.google.android.gms.internal.mlkit_genai_proofreading.em;

/** The JVM signature of a method: its name and descriptor such as "()V". */
public final class MethodSignature extends em {

    public MethodSignature(String name, String desc) {
        super(name, desc);
    }
}
