/*
 * Registers a field descriptor for Protobuf, nested five levels deep, from a static initializer.
 * Its method a throws for every input.
 */
package app.installs;

import app.schema.ProtoSchemaRegistry;
import x3.d_2;
import x3.e_2;

public final class ProtoSchemaEncoderD2 implements d_2 {

  public static final ProtoSchemaEncoderD2 INSTANCE = new ProtoSchemaEncoderD2();

  // Builds the nested Protobuf tag descriptors and registers them.
  static {
    Class<Protobuf> levelOne = Protobuf.class;
    Class<Protobuf> levelTwo = Protobuf.class;
    Class<Protobuf> levelThree = Protobuf.class;
    Class<Protobuf> levelFour = Protobuf.class;
    Class<Protobuf> levelFive = Protobuf.class;
    // Built from the inside out: field(levelOne, tag 1) is annotated with 2, wrapped in
    // field(levelTwo, …) and annotated with 3, and so on up to levelFive with 6, then wrapped in
    // field(Protobuf.class, …). Static blocks run in textual order, so INSTANCE already exists
    // when this runs.
    ProtoSchemaRegistry.register(ProtoSchemaRegistry.field(Protobuf.class,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelFive,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelFour,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelThree,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelTwo,
        ProtoSchemaRegistry.annotate(ProtoSchemaRegistry.field(levelOne, new ProtobufTagImpl(1)), 2)), 3)), 4)), 5)),
        6)));
  }

  // A null value fails after the writer cast; any other value is rejected.
  @Override
  public final void a(Object obj, Object writer) {
    // For null, the writer cast throws ClassCastException if the writer is not an e_2, and throw
    // null raises NullPointerException. Any non-null value gets ClassCastException.
    if (obj == null) {
      e_2 channel = (e_2) writer;
      throw null;
    }
    throw new ClassCastException();
  }

}
