package com.dw.communication;

public final class ActionTask2 {
}
