package model;

import java.util.List;

/** Holds items that delegated properties read by index. */
public final class ChunkHolder {

    public final List items;

    public ChunkHolder(List items) {
        this.items = items;
    }
}
