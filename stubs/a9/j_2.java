// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package a9;

import java.util.List;
import java.util.Set;

/**
 * Writes declarations as plain text under its options (a). The descriptors here carry no annotations,
 * expect/actual flags, member kinds, receivers, function modality or type parameter bounds, so y, K, M,
 * J, U, V, A and h0 have nothing to write.
 */
public final class j_2 {
    public final n_2 a;

    public j_2(n_2 options) {
        this.a = options;
    }

    /** Whether output starts at the name. */
    public boolean r() {
        return a.startFromName;
    }

    /** Whether defaults and hidden markers are written too. */
    public boolean u() {
        return a.verbose;
    }

    public Set q() {
        return a.modifiers;
    }

    public String I(String keyword) {
        return keyword;
    }

    /** A full name as written; the caller has already joined its parts. */
    public String o(String fqName) {
        return fqName;
    }

    /** The name, in backticks when it is not a plain identifier. */
    public String O(y8.e_2 name, boolean asDeclaration) {
        String text = name.a;
        boolean plain = !text.isEmpty() && Character.isJavaIdentifierStart(text.charAt(0));
        for (int i = 1; plain && i < text.length(); i++) {
            plain = Character.isJavaIdentifierPart(text.charAt(i));
        }
        return plain ? text : "`" + text + "`";
    }

    public void P(v7.k_2 descriptor, StringBuilder builder, boolean asDeclaration) {
        builder.append(O(descriptor.getName(), asDeclaration));
    }

    public void a0(y7.h_2 descriptor, StringBuilder builder, boolean asDeclaration) {
        P(descriptor, builder, asDeclaration);
    }

    /** A property as its name. */
    public static void n(j_2 renderer, v7.k0_2 property, StringBuilder builder) {
        renderer.P(property, builder, true);
    }

    public String X(p9.x_2 type) {
        return (type.a == null ? "???" : type.a.a) + (type.b ? "?" : "");
    }

    /** Writes modifier and a space when value holds. */
    public void N(StringBuilder builder, boolean value, String modifier) {
        if (value) {
            builder.append(I(modifier)).append(" ");
        }
    }

    /** Writes the visibility unless it is the default public one; tells whether it wrote it. */
    public boolean g0(i8.o visibility, StringBuilder builder) {
        if (!u() && "public".equals(visibility.a)) {
            return false;
        }
        N(builder, true, visibility.a);
        return true;
    }

    /** Writes the modality unless it is the implied one. */
    public void L(v7.x_2 modality, StringBuilder builder, v7.x_2 implied) {
        N(builder, u() || modality != implied, modality.name().toLowerCase(java.util.Locale.ROOT));
    }

    /** The modality a class has without saying: abstract for an interface, final otherwise. */
    public static v7.x_2 v(v7.e_2 klass) {
        return klass.j() == v7.f_2.INTERFACE ? v7.x_2.ABSTRACT : v7.x_2.FINAL;
    }

    /** Adds a space unless the text is empty or already ends in one. */
    public static void W(StringBuilder builder) {
        int length = builder.length();
        if (length > 0 && builder.charAt(length - 1) != ' ') {
            builder.append(' ');
        }
    }

    /** "override " for a function that overrides another. */
    public void S(v7.t_2 function, StringBuilder builder) {
        N(builder, !function.r().isEmpty(), "override");
    }

    public void C(StringBuilder builder, List contextReceivers) {
        if (!contextReceivers.isEmpty()) {
            v6.j_2.w(contextReceivers, builder, ", ", "context(", ") ", null, 0);
        }
    }

    /** "<T, U>", with a space after it when withSpace is set. */
    public void c0(StringBuilder builder, List typeParameters, boolean withSpace) {
        if (!typeParameters.isEmpty()) {
            builder.append("<");
            for (int i = 0; i < typeParameters.size(); i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                P((v7.k_2) typeParameters.get(i), builder, true);
            }
            builder.append(">");
            if (withSpace) {
                builder.append(" ");
            }
        }
    }

    /** "(a, vararg b: T)". */
    public void f0(StringBuilder builder, List valueParameters, boolean stableNames) {
        builder.append("(");
        for (int i = 0; i < valueParameters.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            e0((y7.q0_2) valueParameters.get(i), true, builder, false);
        }
        builder.append(")");
    }

    /** One parameter: vararg with its element type, its name, and " = ..." for a default value. */
    public void e0(y7.q0_2 parameter, boolean includeName, StringBuilder builder, boolean topLevel) {
        N(builder, parameter.q != null, "vararg");
        if (includeName) {
            P(parameter, builder, topLevel);
        }
        if (parameter.q != null) {
            builder.append(": ").append(X(parameter.q));
        }
        if (parameter.M0()) {
            builder.append(" = ...");
        }
    }

    public void y(StringBuilder builder, Object descriptor, Object target) {
    }

    public void K(v7.k_2 descriptor, StringBuilder builder) {
    }

    public void M(v7.t_2 function, StringBuilder builder) {
    }

    public void J(v7.t_2 function, StringBuilder builder) {
    }

    public void U(v7.t_2 function, StringBuilder builder) {
    }

    public void V(v7.t_2 function, StringBuilder builder) {
    }

    public void A(v7.k_2 descriptor, StringBuilder builder) {
    }

    public void h0(StringBuilder builder, List typeParameters) {
    }
}
