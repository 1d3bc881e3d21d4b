package app.installs;

import app.schema.ProtoSchemaRegistry;

// Singleton encoder; the static block builds its tagged descriptor.
public final class RecordDescriptorFive implements encoding.EncoderRegistry {

    public static final RecordDescriptorFive INSTANCE = new RecordDescriptorFive();

    static {
        // There is no tagged layer: DecoderState(1) is annotated once and finished directly.
        ProtoSchemaRegistry.finish(ProtoSchemaRegistry.annotate(ProtoTag.class, new DecoderState(1)));
    }

    // Never encodes: null input fails with NullPointerException, anything else with ClassCastException.
    @Override
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            // The cast runs first, so a null obj with a non-ProtoWriter obj2 fails with
            // ClassCastException.
            encoding.ProtoWriter protoWriter = (encoding.ProtoWriter) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
