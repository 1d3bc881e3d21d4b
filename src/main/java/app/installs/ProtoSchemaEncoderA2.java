package app.installs;

import app.schema.ProtoSchemaRegistry;
import x3.d_2;
import x3.e_2;

/**
 * Every path of a throws, so this encoder never returns normally to its caller.
 */
public final class ProtoSchemaEncoderA2 implements d_2 {

  public static final ProtoSchemaEncoderA2 INSTANCE = new ProtoSchemaEncoderA2();

  // Builds the nested Protobuf tag descriptors and registers them.
  static {
    // Both levelN locals are Protobuf.class, so all three nested fields share one annotation type
    // and differ only by number: 1 innermost, then 2, then 3.
    Class<Protobuf> levelOne = Protobuf.class;
    Class<Protobuf> levelTwo = Protobuf.class;
    ProtoSchemaRegistry.register(ProtoSchemaRegistry.field(Protobuf.class,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelTwo,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelOne, new ProtobufTagImpl(1)), 2)), 3)));
  }

  // A null value fails after the writer cast; any other value is rejected.
  @Override
  public final void a(Object obj, Object writer) {
    if (obj == null) {
      e_2 channel = (e_2) writer;
      throw null;
    }
    throw new ClassCastException();
  }

}
