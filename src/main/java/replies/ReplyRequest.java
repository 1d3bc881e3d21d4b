package replies;

import com.dw.communication.SignatureMark;

/** Builds the log event of one smart reply request when the logger asks for it. */
public interface ReplyRequest {

    SignatureMark create();
}
