package app.installs;

import app.schema.ProtoSchemaRegistry;

// Singleton encoder; the static block builds its tagged descriptor.
public final class RecordDescriptorTwo implements encoding.EncoderRegistry {

    public static final RecordDescriptorTwo INSTANCE = new RecordDescriptorTwo();

    static {
        // Layers nest from the inside out: DecoderState(1), then tags 2 and 3, with the outer
        // annotate applied last.
        Class<ProtoTag> tag1 = ProtoTag.class;
        Class<ProtoTag> tag2 = ProtoTag.class;
        ProtoSchemaRegistry.finish(ProtoSchemaRegistry.annotate(ProtoTag.class, ProtoSchemaRegistry.tagged(ProtoSchemaRegistry.annotate(tag2, ProtoSchemaRegistry.tagged(ProtoSchemaRegistry.annotate(tag1, new DecoderState(1)), 2)), 3)));
    }

    // Never encodes: null input fails with NullPointerException, anything else with ClassCastException.
    @Override
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            // The cast runs before the throw, so a null obj with a non-ProtoWriter obj2 fails with
            // ClassCastException instead.
            encoding.ProtoWriter protoWriter = (encoding.ProtoWriter) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
