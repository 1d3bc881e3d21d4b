package deserialization;

import com.dw.communication.ComponentProvider;

/** Builds the members of the declaration of one deserialization context. */
public final class MemberDeserializer {

    public final ComponentProvider context;

    public MemberDeserializer(ComponentProvider context) {
        this.context = context;
    }
}
