package com.dw.communication;

public interface AttendanceCallback {
}
