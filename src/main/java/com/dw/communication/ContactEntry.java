package com.dw.communication;

public final class ContactEntry {
}
