package com.dw.communication;

/**
 * The kinds of extras ChunkAssembler boxes; each carries the label it is logged under.
 */
enum ExtraTypes {
    DEFAULTS("defaults");

    final String label;

    ExtraTypes(String label) {
        this.label = label;
    }
}
