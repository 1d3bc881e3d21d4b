package model;

/** The identity a nearby phone presents: its display name and its public key. */
public final class AccountStore {

    public final Object name;
    public final Object publicKey;

    public AccountStore(Object name, Object publicKey) {
        this.name = name;
        this.publicKey = publicKey;
    }
}
