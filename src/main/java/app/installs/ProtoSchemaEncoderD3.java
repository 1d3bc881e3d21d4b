package app.installs;

import app.schema.ProtoSchemaRegistry;
import x3.d_2;
import x3.e_2;

public final class ProtoSchemaEncoderD3 implements d_2 {

  public static final ProtoSchemaEncoderD3 INSTANCE = new ProtoSchemaEncoderD3();

  // Builds the nested Protobuf tag descriptors and registers them.
  static {
    // All three levelN locals equal Protobuf.class; the four levels differ only by number, 1
    // innermost, then 2, 3, and 4 outermost.
    Class<Protobuf> levelOne = Protobuf.class;
    Class<Protobuf> levelTwo = Protobuf.class;
    Class<Protobuf> levelThree = Protobuf.class;
    ProtoSchemaRegistry.register(ProtoSchemaRegistry.field(Protobuf.class,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelThree,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelTwo,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelOne, new ProtobufTagImpl(1)), 2)), 3)), 4)));
  }

  // A null value fails after the writer cast; any other value is rejected.
  @Override
  public final void a(Object obj, Object writer) {
    // Every path throws; the method never returns normally.
    if (obj == null) {
      e_2 channel = (e_2) writer;
      throw null;
    }
    throw new ClassCastException();
  }

}
