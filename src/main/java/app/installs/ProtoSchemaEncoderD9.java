package app.installs;

import app.schema.ProtoSchemaRegistry;
import x3.d_2;
import x3.e_2;

public final class ProtoSchemaEncoderD9 implements d_2 {

  public static final ProtoSchemaEncoderD9 INSTANCE = new ProtoSchemaEncoderD9();

  // Builds the nested Protobuf tag descriptors and registers them.
  static {
    // levelOne is Protobuf.class; tag 1 sits inside and 2 wraps it, and the outer field is
    // registered.
    Class<Protobuf> levelOne = Protobuf.class;
    ProtoSchemaRegistry.register(ProtoSchemaRegistry.field(Protobuf.class,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelOne, new ProtobufTagImpl(1)), 2)));
  }

  // A null value fails after the writer cast; any other value is rejected.
  @Override
  public final void a(Object obj, Object writer) {
    // Never returns normally.
    if (obj == null) {
      e_2 channel = (e_2) writer;
      throw null;
    }
    throw new ClassCastException();
  }

}
