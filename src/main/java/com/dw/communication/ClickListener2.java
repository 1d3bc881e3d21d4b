package com.dw.communication;

public final class ClickListener2 {
}
