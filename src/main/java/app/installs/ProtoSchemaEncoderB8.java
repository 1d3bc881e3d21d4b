package app.installs;

import app.schema.ProtoSchemaRegistry;
import x3.d_2;
import x3.e_2;

public final class ProtoSchemaEncoderB8 implements d_2 {

  public static final ProtoSchemaEncoderB8 INSTANCE = new ProtoSchemaEncoderB8();

  // Builds the Protobuf tag descriptor and registers it.
  static {
    // Runs once per class load, after INSTANCE is assigned; only tag 1 is registered.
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
