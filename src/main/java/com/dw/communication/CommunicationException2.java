package com.dw.communication;

public final class CommunicationException2 extends Exception {
}
