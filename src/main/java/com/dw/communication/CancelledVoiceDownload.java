package com.dw.communication;

public final class CancelledVoiceDownload extends Exception {
}
