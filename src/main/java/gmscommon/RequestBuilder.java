package gmscommon;

/** The languages of a translate request, filled in before the request info is made from it. */
public final class RequestBuilder {
    public String sourceLanguage;
    public String targetLanguage;
}
