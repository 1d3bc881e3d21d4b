package com.dw.communication;

public final class Callback2 {
}
