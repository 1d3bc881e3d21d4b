package app.installs;

import app.schema.ProtoSchemaRegistry;
import x3.d_2;
import x3.e_2;

public final class ProtoSchemaEncoderD4 implements d_2 {

  public static final ProtoSchemaEncoderD4 INSTANCE = new ProtoSchemaEncoderD4();

  // Builds the Protobuf tag descriptor and registers it.
  static {
    // Runs once per class load, after INSTANCE is assigned; only tag 1 is registered.
    ProtoSchemaRegistry.register(ProtoSchemaRegistry.field(Protobuf.class, new ProtobufTagImpl(1)));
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
