package com.dw.communication;

public final class BackgroundTask4 {
}
