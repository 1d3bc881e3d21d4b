package w0;

import android.net.Uri;
import android.webkit.WebView;

import com.dw.communication.DataAccessor;

import x0.f_2;

/** Hears the messages a page posts to a named JavaScript object of a WebView. */
public interface d_2 {

    /** A message from sourceOrigin; replyProxy answers the frame that sent it. */
    void n(WebView view, DataAccessor message, Uri sourceOrigin, boolean isMainFrame, f_2 replyProxy);
}
