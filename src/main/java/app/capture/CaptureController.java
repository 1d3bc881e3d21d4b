package app.capture;

import com.journeyapps.barcodescanner.CaptureActivity;

/** Drives one scan of a capture activity; returnImage asks for the frame to come back too. */
public final class CaptureController {

    public final CaptureActivity activity;
    public boolean returnImage;

    public CaptureController(CaptureActivity activity) {
        this.activity = activity;
    }

    /** Ends the scan: the activity, whose result is set, finishes. */
    public void close() {
        activity.finish();
    }
}
