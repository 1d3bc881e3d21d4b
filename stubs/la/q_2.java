// Stand-in for OkHttp's request (obfuscated la.q_2; this build carries no OkHttp engine): url (a),
// method (b), headers (c) and body (d), built from a TaskHelper request builder (kind 9), which a()
// gives back for a follow-up.
package la;

import app.webview.AssetResponseHandler;

import com.dw.communication.ByteBuffer2;
import com.dw.communication.TaskHelper;

public final class q_2 {
    public final k_2 a;
    public final String b;
    public final AssetResponseHandler c;
    public final ByteBuffer2 d;

    public q_2(TaskHelper builder) {
        this.a = (k_2) builder.primary;
        this.b = (String) builder.secondary;
        AssetResponseHandler headers = new AssetResponseHandler();
        headers.addAll(((AssetResponseHandler) builder.tertiary).entries);
        this.c = headers;
        this.d = (ByteBuffer2) builder.quaternary;
    }

    /** A builder holding this request's url, method, headers and body. */
    public TaskHelper a() {
        TaskHelper builder = new TaskHelper();
        builder.primary = a;
        builder.secondary = b;
        ((AssetResponseHandler) builder.tertiary).addAll(c.entries);
        builder.quaternary = d;
        return builder;
    }
}
