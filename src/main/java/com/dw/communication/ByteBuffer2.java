package com.dw.communication;

public final class ByteBuffer2 {
}
