/*
 * Shares one instance and, when the class first initializes, builds a schema descriptor through
 * the registry and finishes it; encode never writes output.
 */
package app.installs;

import app.schema.ProtoSchemaRegistry;

// Singleton encoder; the static block builds its tagged descriptor.
public final class RecordDescriptorFour implements encoding.EncoderRegistry {

    public static final RecordDescriptorFour INSTANCE = new RecordDescriptorFour();

    static {
        Class<ProtoTag> tag1 = ProtoTag.class;
        Class<ProtoTag> tag2 = ProtoTag.class;
        Class<ProtoTag> tag3 = ProtoTag.class;
        Class<ProtoTag> tag4 = ProtoTag.class;
        Class<ProtoTag> tag5 = ProtoTag.class;
        Class<ProtoTag> tag6 = ProtoTag.class;
        // Starting from DecoderState(1), the chain alternates annotate and tagged from the inside
        // out: tag1 then tag 2, tag2 then 3, up to tag6 then 7, and a last annotate before finish,
        // seven annotate calls in all.
        ProtoSchemaRegistry.finish(ProtoSchemaRegistry.annotate(ProtoTag.class, ProtoSchemaRegistry.tagged(ProtoSchemaRegistry.annotate(tag6, ProtoSchemaRegistry.tagged(ProtoSchemaRegistry.annotate(tag5, ProtoSchemaRegistry.tagged(ProtoSchemaRegistry.annotate(tag4, ProtoSchemaRegistry.tagged(ProtoSchemaRegistry.annotate(tag3, ProtoSchemaRegistry.tagged(ProtoSchemaRegistry.annotate(tag2, ProtoSchemaRegistry.tagged(ProtoSchemaRegistry.annotate(tag1, new DecoderState(1)), 2)), 3)), 4)), 5)), 6)), 7)));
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
