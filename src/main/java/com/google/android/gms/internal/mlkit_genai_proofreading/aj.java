/*
 * Maps an em signature to a MemberKey string and handles only the MethodSignature and
 * FieldSignature subtypes.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import app.bridge.DialogHelper;

import members.MemberKey;
import signatures.FieldSignature;
import signatures.MethodSignature;

public abstract class aj {
    /**
     * Method signatures become name + descriptor, field signatures name + '#' + descriptor.
     */
    public static MemberKey a(em signature) {
        if (signature instanceof MethodSignature) {
            MethodSignature method = (MethodSignature) signature;
            String name = method.name;
            String desc = method.desc;
            // Example: name "run" with descriptor "()V" gives the key "run()V".
            return new MemberKey(name.concat(desc));
        }
        if (signature instanceof FieldSignature) {
            FieldSignature field = (FieldSignature) signature;
            String name = field.name;
            String desc = field.desc;
            // The '#' keeps field keys apart from method keys, whose descriptors begin with '(' in
            // the JVM format; for example, field "count" of type "I" is joined with '#' between
            // the two.
            return new MemberKey(DialogHelper.join(name, '#', desc));
        }
        // Any other em subtype ends here with NoWhenBranchMatchedException.
        throw new kotlin.NoWhenBranchMatchedException();
    }
}
