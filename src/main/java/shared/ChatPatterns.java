package shared;

/** The result code of a smart reply request, as logged; code is its number in the log. */
public enum ChatPatterns {
    NO_ERROR(0),
    STATUS_NOT_SUPPORTED_LANGUAGE(1),
    SMART_REPLY_LANG_ID_DETECTAION_FAILURE(2);

    public final int code;

    ChatPatterns(int code) {
        this.code = code;
    }
}
