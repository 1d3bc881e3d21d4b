package com.dw.communication;

public final class ChatLine {
}
