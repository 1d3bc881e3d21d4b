package com.dw.communication;

import java.util.ArrayList;

/**
 * The private approvals of one direct chat, loaded one inbox page at a time: the approvals with
 * this peer, the inbox page they came from, the peer's id and how many approvals with the peer are
 * pending and how many there are in all.
 */
public final class PrivateChatInfo {
    public ArrayList items;
    public FormInboxPage page;
    public String peerId;
    public int pendingCount;
    public int totalCount;
}
