package com.dw.communication;

/** The chat an assistant request is about. */
public interface AssistantContext {
}
