package com.dw.communication;

public final class ClientRestService {
}
