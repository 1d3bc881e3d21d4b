/*
 * Holds a chat message together with a display name, which the constructor stores as an empty
 * string when null.
 */
package com.dw.communication;

public final class PeerRef {
    public final String name;
    public final ChatMessage peer;

    public PeerRef(ChatMessage peer, String name) {
       this.name = name != null ? name : "";
       this.peer = peer;
    }
}
