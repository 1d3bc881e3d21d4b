package com.dw.communication;

public final class CompletionResult2 {
}
