// Stand-in for a continuation of Firebase Messaging (obfuscated cb.e_2): kind 14 answers 403, the
// result code the broadcast processor gives once the binding to the messaging service ended.
package cb;

public final class e_2 implements e3.a_2 {
    public final int kind;

    public e_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object j(e3.i_2 task) {
        return 403;
    }
}
