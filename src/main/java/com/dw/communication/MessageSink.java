package com.dw.communication;

/**
 * The nearby-messaging screen that BluetoothPeerManager reports to. Fields are typed Object and
 * cast at each use: the activity, the status line, the message input and its Send button, the
 * message and peer lists, the unsent draft and placeholder flag (one-slot arrays), and the
 * selected peer's key and label (one-slot arrays).
 */
public final class MessageSink {
    public final Object activity;
    public final Object statusView;
    public final Object input;
    public final Object sendButton;
    public final Object messageList;
    public final Object peerList;
    public final Object draft;
    public final Object placeholderShown;
    public final Object selectionKey;
    public final Object selectionLabel;

    public MessageSink(Object activity, Object statusView, Object input, Object sendButton,
                       Object messageList, Object peerList, Object draft, Object placeholderShown,
                       Object selectionKey, Object selectionLabel) {
        this.activity = activity;
        this.statusView = statusView;
        this.input = input;
        this.sendButton = sendButton;
        this.messageList = messageList;
        this.peerList = peerList;
        this.draft = draft;
        this.placeholderShown = placeholderShown;
        this.selectionKey = selectionKey;
        this.selectionLabel = selectionLabel;
    }
}
