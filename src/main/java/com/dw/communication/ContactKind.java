package com.dw.communication;

public enum ContactKind {
}
