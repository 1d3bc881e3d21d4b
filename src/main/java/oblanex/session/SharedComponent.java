package oblanex.session;

/** State that the asset pack components share: the packs they know of, by name. */
public final class SharedComponent {

    public final java.util.HashMap<String, Object> packs = new java.util.HashMap<>();
}
