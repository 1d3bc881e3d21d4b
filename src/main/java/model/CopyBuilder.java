package model;

import annotations.Annotations;
import naming.Name;
import source.TableSource;
import substitution.TypeSubstitution;
import visibility.Visibility;

import java.util.List;

/** Builds a changed copy of a function declaration; each setter names one change. */
public interface CopyBuilder {
    CopyBuilder setPreserveSource();

    FrameReader build();

    CopyBuilder setSubstitution(TypeSubstitution substitution);

    CopyBuilder setParameters(List parameters);

    CopyBuilder setVisibility(Visibility visibility);

    CopyBuilder setDropOriginal();

    CopyBuilder setSynthesized();

    CopyBuilder setKind(int kind);

    CopyBuilder setReceiver(ReceiverDescriptor receiver);

    CopyBuilder setHidden();

    CopyBuilder setOwner(DeclarationOwner owner);

    CopyBuilder setReturnType(TableSource type);

    CopyBuilder setName(Name name);

    CopyBuilder setSignatureChange();

    CopyBuilder setOverridden();

    CopyBuilder setAdditionalAnnotations(Annotations additionalAnnotations);

    CopyBuilder setStable();
}
