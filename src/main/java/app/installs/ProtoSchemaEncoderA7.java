package app.installs;

import app.schema.ProtoSchemaRegistry;
import x3.d_2;
import x3.e_2;

public final class ProtoSchemaEncoderA7 implements d_2 {

  public static final ProtoSchemaEncoderA7 INSTANCE = new ProtoSchemaEncoderA7();

  // Builds the nested Protobuf tag descriptors and registers them.
  static {
    // All four levelN locals are Protobuf.class, so the five nested fields share one type and
    // differ only in number: 1 innermost, then 2, 3, 4, 5.
    Class<Protobuf> levelOne = Protobuf.class;
    Class<Protobuf> levelTwo = Protobuf.class;
    Class<Protobuf> levelThree = Protobuf.class;
    Class<Protobuf> levelFour = Protobuf.class;
    ProtoSchemaRegistry.register(ProtoSchemaRegistry.field(Protobuf.class,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelFour,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelThree,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelTwo,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelOne, new ProtobufTagImpl(1)), 2)), 3)), 4)), 5)));
  }

  // A null value fails after the writer cast; any other value is rejected.
  @Override
  public final void a(Object obj, Object writer) {
    // Every path ends in a throw.
    if (obj == null) {
      e_2 channel = (e_2) writer;
      throw null;
    }
    throw new ClassCastException();
  }

}
