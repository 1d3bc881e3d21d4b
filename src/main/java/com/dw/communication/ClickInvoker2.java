package com.dw.communication;

public final class ClickInvoker2 {
}
