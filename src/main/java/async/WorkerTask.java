package async;

import android.net.Uri;
import android.widget.Button;

import app.constraints.TaskRunnable;

import com.dw.communication.ChatUtils;
import com.dw.communication.MainActivity;

import org.json.JSONObject;

/**
 * Background work for a form question (mode 3: the picked image). The image is made into a small
 * JPEG data URL off the main thread; the question view then gets it, or the "could not be
 * prepared" notice, on the main thread.
 */
public final class WorkerTask implements Runnable {
    public final Object view;
    public final MainActivity activity;
    public final Uri uri;
    public final Button button;
    public final Object localizer;
    public final int mode;

    public WorkerTask(Object view, MainActivity activity, Uri uri, Button button, Object localizer, int mode) {
        this.view = view;
        this.activity = activity;
        this.uri = uri;
        this.button = button;
        this.localizer = localizer;
        this.mode = mode;
    }

    @Override
    public final void run() {
        JSONObject image = null;
        try {
            image = ChatUtils.encodeImageAsDataUrl(activity, uri);
        } catch (Exception e) {
            // Reported below as an image that could not be prepared.
        }
        if (image != null) {
            activity.runOnUiThread(new TaskRunnable(image, button, view, 8));
        } else {
            activity.runOnUiThread(new TaskRunnable(localizer, button, view, 9));
        }
    }
}
