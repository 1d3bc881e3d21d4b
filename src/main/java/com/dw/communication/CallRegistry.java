package com.dw.communication;

public final class CallRegistry {
}
