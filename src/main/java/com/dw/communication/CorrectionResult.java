package com.dw.communication;

public final class CorrectionResult {
}
