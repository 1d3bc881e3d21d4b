package app.installs;

import app.schema.ProtoSchemaRegistry;
import x3.d_2;
import x3.e_2;

public final class ProtoSchemaEncoderD8 implements d_2 {

  public static final ProtoSchemaEncoderD8 INSTANCE = new ProtoSchemaEncoderD8();

  // Builds the nested Protobuf tag descriptors and registers them.
  static {
    // Unlike the sibling encoders, numbering starts at 3: tag 3 innermost, wrapped by 4, then 5;
    // both levelN locals are Protobuf.class.
    Class<Protobuf> levelOne = Protobuf.class;
    Class<Protobuf> levelTwo = Protobuf.class;
    ProtoSchemaRegistry.register(ProtoSchemaRegistry.field(Protobuf.class,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelTwo,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelOne, new ProtobufTagImpl(3)), 4)), 5)));
  }

  // A null value fails after the writer cast; any other value is rejected.
  @Override
  public final void a(Object obj, Object writer) {
    // No path returns normally.
    if (obj == null) {
      e_2 channel = (e_2) writer;
      throw null;
    }
    throw new ClassCastException();
  }

}
