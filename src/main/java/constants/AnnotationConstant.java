package constants;

import annotations.AnnotationInfo;

/** An annotation argument that is itself an annotation. */
public final class AnnotationConstant {

    public final AnnotationInfo value;

    public AnnotationConstant(AnnotationInfo value) {
        this.value = value;
    }
}
