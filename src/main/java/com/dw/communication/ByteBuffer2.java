package com.dw.communication;

/**
 * A request body as the HTTP call reads it: its content type and length (-1 when unknown). Built
 * around the object it carries.
 */
public final class ByteBuffer2 {
    public final Object owner;
    public final int kind;
    public Object contentType;
    public long contentLength = -1L;
    public Object params;

    public ByteBuffer2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
