package com.dw.communication;

public enum AdminPermission {
}
