package app.installs;

import app.schema.ProtoSchemaRegistry;

// Singleton encoder; the static block builds its tagged descriptor.
public final class RecordDescriptorThree implements encoding.EncoderRegistry {

    public static final RecordDescriptorThree INSTANCE = new RecordDescriptorThree();

    static {
        Class<ProtoTag> tag1 = ProtoTag.class;
        // Only one tagged layer, tag 2, wraps DecoderState(1) inside the outer annotate.
        ProtoSchemaRegistry.finish(ProtoSchemaRegistry.annotate(ProtoTag.class, ProtoSchemaRegistry.tagged(ProtoSchemaRegistry.annotate(tag1, new DecoderState(1)), 2)));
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
