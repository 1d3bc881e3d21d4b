package app.installs;

import app.schema.ProtoSchemaRegistry;
import x3.d_2;
import x3.e_2;

public final class ProtoSchemaEncoderD7 implements d_2 {

  public static final ProtoSchemaEncoderD7 INSTANCE = new ProtoSchemaEncoderD7();

  // Builds the nested Protobuf tag descriptors and registers them.
  static {
    // Both levelN locals equal Protobuf.class; the three levels differ only by number, 1
    // innermost, wrapped by 2, then 3.
    Class<Protobuf> levelOne = Protobuf.class;
    Class<Protobuf> levelTwo = Protobuf.class;
    ProtoSchemaRegistry.register(ProtoSchemaRegistry.field(Protobuf.class,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelTwo,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelOne, new ProtobufTagImpl(1)), 2)), 3)));
  }

  // A null value fails after the writer cast; any other value is rejected.
  @Override
  public final void a(Object obj, Object writer) {
    // Every path throws.
    if (obj == null) {
      e_2 channel = (e_2) writer;
      throw null;
    }
    throw new ClassCastException();
  }

}
