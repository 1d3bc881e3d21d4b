package com.dw.communication;

public final class ChatMessage2 {
}
