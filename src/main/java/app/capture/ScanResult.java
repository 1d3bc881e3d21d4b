package app.capture;

import app.scan.ChatScreen;

/** A decoded code together with the frame it was read from. */
public final class ScanResult {

    public final ChatScreen result;
    public final FrameData frame;

    public ScanResult(ChatScreen result, FrameData frame) {
        this.result = result;
        this.frame = frame;
    }
}
