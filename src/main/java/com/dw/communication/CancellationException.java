package com.dw.communication;

public final class CancellationException extends Exception {
}
