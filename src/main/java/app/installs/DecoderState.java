package app.installs;

import java.lang.annotation.Annotation;

/**
 * The {@link ProtoTag} of one record field: its tag number.
 */
public final class DecoderState implements ProtoTag {

    public final int tag;

    public DecoderState(int tag) {
        this.tag = tag;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return ProtoTag.class;
    }
}
