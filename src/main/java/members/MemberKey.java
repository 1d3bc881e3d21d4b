package members;

/** A member of a class named by its signature, e.g. "run()V" or "size#I". */
public final class MemberKey {

    public final String signature;

    public MemberKey(String signature) {
        this.signature = signature;
    }
}
