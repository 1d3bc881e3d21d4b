/*
 * Uploads a byte array to the backend in one POST. It also reports a finished translation into a
 * TextView and two one-element arrays. connect returns whatever BackendApi.readResponse makes of
 * the connection after the body has been written.
 */
package com.dw.communication;

import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;

import util.StringFormatter;

/**
 * This class has two roles that share fields. The MainActivity constructor serves onTextReady and
 * the BackendApi constructor serves connect, and each method casts to its own constructor's
 * types.
 */
public final class UploadRequest implements TextResultListener, Connector
{
    public final String pathSuffix;
    public final Object data;
    public final Object view;
    public final Serializable contentType;
    public final Object target;

public UploadRequest(MainActivity a, TextView messageView, String[] translatedText, String[] returnedMethod, String prefix)
{
this.target = a;
this.view = messageView;
this.contentType = translatedText;
this.data = returnedMethod;
this.pathSuffix = prefix;
}

public UploadRequest(BackendApi a, String suffix, Session session, String type, byte[] upload)
{
target = a;
this.pathSuffix = suffix;
this.view = session;
this.contentType = type;
this.data = upload;
}

@Override
public JsonPayload connect(int connectTimeout, String baseUrl, int readTimeout)
throws IOException
{BackendApi a = (BackendApi) this.target;
Session session = (Session) this.view;
String type = (String) this.contentType;
byte[] upload = (byte[]) this.data;
// The URL is the base plus this request's path suffix, and the session token goes to the
// connection helper.
HttpURLConnection upload_connection = a.openConnection(baseUrl + pathSuffix, connectTimeout, "POST", readTimeout, session.sessionToken), connection2 = upload_connection;
// A null or blank type falls back to application/octet-stream; otherwise it is trimmed, so "
// image/png " is sent as image/png.
connection2.setRequestProperty("Content-Type", (type == null || type.trim().isEmpty()) ? "application/octet-stream" : type.trim());
connection2.setRequestProperty("x-upsert", "false");
connection2.setDoOutput(true);
// Fixed-length mode sends a Content-Length equal to the array size and streams the body without
// buffering it first, so exactly upload.length bytes must then be written.
connection2.setFixedLengthStreamingMode(upload.length);
OutputStream stream = connection2.getOutputStream();
OutputStream output = stream;
// If the write fails, the stream is still closed, any close failure is attached as suppressed, and
// the original error is rethrown.
try
{
 output.write(upload);
}
catch(Throwable throwable)
{
if(stream != null)
 try
 {
 stream.close();
}
catch(Throwable throwable1)
{
 throwable.addSuppressed(throwable1);
}
 throw throwable;
}
// The body stream is closed before the response is read.
stream.close();
return BackendApi.readResponse(connection2, true);
}

@Override
public void onTextReady(String text, String translator, boolean instant)
{
MainActivity a = (MainActivity) this.target;
TextView messageView = (TextView) this.view;
String[] translatedText = (String[]) this.contentType;
String[] returnedMethod = (String[]) this.data;
MainActivity.resetStatusView(messageView);
// The one-element arrays hand the trimmed text and the tier back to the caller; a null text is
// stored as empty.
translatedText[0] = (text == null) ? "" : text.trim();
returnedMethod[0] = CommunicatorUtils.translationTierOf(translator);
// An empty result shows only the translator label; otherwise the view shows the prefix, two spaces
// and the text, and only then is the tier shown.
messageView.setText(translatedText[0].isEmpty() ? a.translatorLabel(translator) : StringFormatter.builderOf(this.pathSuffix, "  ").append(translatedText[0]).toString());
if(!translatedText[0].isEmpty()) a.showTier(messageView, returnedMethod[0]);
}
}
