// Stand-in for zxing-android-embedded's CaptureActivity (com.journeyapps.barcodescanner, served
// only as an Android library): there is no camera to scan with here, so the activity closes at once
// with no result and the caller takes its "no code scanned" path.
package com.journeyapps.barcodescanner;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
