package com.dw.communication;

public final class ChatBadges {
}
