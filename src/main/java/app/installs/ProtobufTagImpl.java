/*
 * Protobuf annotation instance built in code, holding a tag number with intEncoding fixed at
 * IntEncoding.DEFAULT. equals and hashCode depend only on the tag.
 */
package app.installs;

import java.lang.annotation.Annotation;

/**
 * Implementation for {@link Protobuf} annotation type
 */
public final class ProtobufTagImpl implements Protobuf {

  public final int tag;

  public ProtobufTagImpl(int tag) {
    this.tag = tag;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    // Other Protobuf implementations never compare equal, even with the same tag.
    if (!(other instanceof ProtobufTagImpl)) {
      return false;
    }
    ProtobufTagImpl that = (ProtobufTagImpl) other;
    IntEncoding encoding = IntEncoding.DEFAULT;
    // encoding is compared with itself, so only the tag decides equality.
    return tag == that.tag && encoding.equals(encoding);
  }

  @Override
  public int hashCode() {
    return (tag ^ 0xde0d66) + (IntEncoding.DEFAULT.hashCode() ^ 0x79ad669e);
  }

  @Override
  public Class<? extends Annotation> annotationType() {
    return Protobuf.class;
  }

  @Override
  public String toString() {
    return "@com.google.firebase.encoders.proto.Protobuf("
        + "tag=" + tag + "intEncoding=" + IntEncoding.DEFAULT + ")";
  }

}
