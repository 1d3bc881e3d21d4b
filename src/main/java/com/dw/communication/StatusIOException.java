/*
 * An IOException that also carries an integer status code, kept in code beside the message.
 */
package com.dw.communication;

import java.io.IOException;

public final
class StatusIOException extends IOException
{
    public final int code;

    public StatusIOException(int code, String message)
    {
        super(message);
        this.code = code;
    }

}
