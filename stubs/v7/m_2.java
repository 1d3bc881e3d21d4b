// Stand-in for Kotlin reflection's descriptor model (obfuscated; kotlin-reflect is not carried here). Nothing in
// this build makes descriptors: these are the smallest holders the descriptor renderer's call sites need.
package v7;

/** Visits each kind of declaration with a piece of data and hands back a result. */
public interface m_2 {
    Object d(y7.h_2 declarationDescriptor, Object data);

    Object e(y7.y_2 klass, Object data);

    Object h(t_2 functionDescriptor, Object data);

    Object j(y7.j0_2 propertySetterDescriptor, Object data);

    Object k(y7.i_2 constructorDescriptor, Object data);

    Object m(y7.u_2 descriptor, Object data);

    Object o(y7.h0_2 descriptor, Object data);

    Object p(y7.q0_2 parameterDescriptor, Object data);

    Object s(y7.i0_2 getter, Object data);

    Object t(y7.w_2 packageDirective, Object data);

    Object w(y7.f_2 typeAliasDescriptor, Object data);

    Object x(Object data, y7.z descriptor);

    Object y(y7.b0_2 fragment, Object data);
}
