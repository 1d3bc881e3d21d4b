package com.dw.communication;

public final class Connection {
}
