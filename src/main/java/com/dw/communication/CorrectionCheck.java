package com.dw.communication;

public final class CorrectionCheck {
}
