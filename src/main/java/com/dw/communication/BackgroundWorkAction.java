package com.dw.communication;

public final class BackgroundWorkAction {
}
