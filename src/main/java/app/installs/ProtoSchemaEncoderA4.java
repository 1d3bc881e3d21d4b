package app.installs;

import app.schema.ProtoSchemaRegistry;
import x3.d_2;
import x3.e_2;

public final class ProtoSchemaEncoderA4 implements d_2 {

  public static final ProtoSchemaEncoderA4 INSTANCE = new ProtoSchemaEncoderA4();

  // Builds the Protobuf tag descriptor and registers it.
  static {
    // Runs once per class load, after INSTANCE is assigned, since static initializers follow
    // source order.
    ProtoSchemaRegistry.register(ProtoSchemaRegistry.field(Protobuf.class, new ProtobufTagImpl(1)));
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
