package switchtables;

import metadata.ProtoModality;
import metadata.ProtoVisibility;

/** Maps the ordinals of metadata enums to the case numbers of the switches over them. */
public final class SwitchTables {

    public static final int[] VISIBILITY = new int[ProtoVisibility.values().length];
    public static final int[] MODALITY = new int[ProtoModality.values().length];

    static {
        VISIBILITY[ProtoVisibility.INTERNAL.ordinal()] = 1;
        VISIBILITY[ProtoVisibility.PRIVATE.ordinal()] = 2;
        VISIBILITY[ProtoVisibility.PRIVATE_TO_THIS.ordinal()] = 3;
        VISIBILITY[ProtoVisibility.PROTECTED.ordinal()] = 4;
        VISIBILITY[ProtoVisibility.PUBLIC.ordinal()] = 5;
        VISIBILITY[ProtoVisibility.LOCAL.ordinal()] = 6;
        MODALITY[ProtoModality.FINAL.ordinal()] = 1;
        MODALITY[ProtoModality.OPEN.ordinal()] = 2;
        MODALITY[ProtoModality.ABSTRACT.ordinal()] = 3;
        MODALITY[ProtoModality.SEALED.ordinal()] = 4;
    }

    private SwitchTables() {
    }
}
