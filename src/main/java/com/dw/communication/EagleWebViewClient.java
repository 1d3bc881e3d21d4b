/*
 * Serves one WebView client for three screens chosen by kind: 0 is the people page, 1 is the
 * workspace page, and 2 is a mini app. Kinds 0 and 1 serve resource requests only from the bundled
 * asset handler. They return an empty 403 response when a URL fails their checks or the handler
 * has nothing for it. Both cancel every navigation and accept one exact start URL per screen,
 * setting a flag on the activity so that a later page start shows a reopen message. Kind 2 hands
 * interception, navigation and reveal to static MiniAppActivity helpers.
 */
package com.dw.communication;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.webview.AssetResponseHandler;

import java.io.ByteArrayInputStream;
import java.net.URI;

public final class EagleWebViewClient extends WebViewClient{
public final Activity activity;
public final AssetResponseHandler bridge;
/**
 * This older string overload handles only kinds 0 and 2; kind 1 falls through to the default
 * WebViewClient here.
 */
@Override public WebResourceResponse shouldInterceptRequest(WebView view,String url){
switch(kind){
case 0:

// The URL is checked before the handler is asked, so non-matching URLs never reach the asset
// handler.
if(!StreamUtils.isCompanyPeopleUrl(url)) return CompanyPeopleActivity.blockedResponse();
WebResourceResponse r=bridge.shouldInterceptRequest(Uri.parse(url));
return r!=null?r:CompanyPeopleActivity.blockedResponse();
case 2:
return MiniAppActivity.interceptRequest((MiniAppActivity)activity,bridge,Uri.parse(url));
}
return super.shouldInterceptRequest(view,url);
}
public final int kind;

@Override public void onPageFinished(WebView view,String url){switch(kind){
case 2:MiniAppActivity.revealWebView((MiniAppActivity)activity,view,url);break;
default:super.onPageFinished(view,url);break;
}}
@Override public void onPageCommitVisible(WebView view,String url){switch(kind){
case 2:MiniAppActivity.revealWebView((MiniAppActivity)activity,view,url);break;
default:super.onPageCommitVisible(view,url);break;
}}
public EagleWebViewClient(Activity activity,AssetResponseHandler bridge,int kind){
this.kind=kind;
this.activity=activity;
this.bridge=bridge;
}
/**
 * Kinds 0 and 1 cancel every navigation by returning true; any other kind defers to the mini app.
 */
@Override public boolean shouldOverrideUrlLoading(WebView view,WebResourceRequest request){
switch(kind){
case 0:
return true;
case 1:
return true;
}
return MiniAppActivity.overrideUrlLoading((MiniAppActivity)activity,request.getUrl());
}
/**
 * Unlike the request overload, kind 1 gets the default behaviour here.
 */
@Override public boolean shouldOverrideUrlLoading(WebView view,String url){switch(kind){
case 0:return true;
case 2:return MiniAppActivity.overrideUrlLoading((MiniAppActivity)activity,Uri.parse(url));
default:return super.shouldOverrideUrlLoading(view,url);
}}
@Override public WebResourceResponse shouldInterceptRequest(WebView view,WebResourceRequest request){
switch(kind){
case 0:
// Only GET requests to people URLs are served; anything else gets the empty blocked response.
if(!"GET".equals(request.getMethod())||!StreamUtils.isCompanyPeopleUrl(request.getUrl().toString())){
return CompanyPeopleActivity.blockedResponse();
}
WebResourceResponse local=bridge.shouldInterceptRequest(request.getUrl());
return local!=null?local:CompanyPeopleActivity.blockedResponse();
case 1:break;
default:return MiniAppActivity.interceptRequest((MiniAppActivity)activity,bridge,request.getUrl());
}
// The kind 1 path refuses non-GET requests before it parses the URL.
if(!"GET".equals(request.getMethod())){
return new WebResourceResponse("text/plain","UTF-8",403,"Blocked",java.util.Collections.<String,String>emptyMap(),new ByteArrayInputStream(new byte[0]));
}
String url=request.getUrl().toString();

try{
// URI.create throws IllegalArgumentException on malformed input, which the catch below turns into
// the blocked response.
URI u=URI.create(url);
// Every part must match exactly: https, this authority with no port or user info, no query, no
// fragment, and a raw path listed in WorkspaceBridgeRules.assetPaths. Because the path is raw,
// percent-encoded paths match only if listed in that form.
if(!"https".equals(u.getScheme())||!"company-workspace.eagle.local".equals(u.getRawAuthority())
||u.getRawQuery()!=null||u.getRawFragment()!=null||!WorkspaceBridgeRules.assetPaths.contains(u.getRawPath())){
return new WebResourceResponse("text/plain","UTF-8",403,"Blocked",java.util.Collections.<String,String>emptyMap(),new ByteArrayInputStream(new byte[0]));
}
}catch(RuntimeException ignored){
return new WebResourceResponse("text/plain","UTF-8",403,"Blocked",java.util.Collections.<String,String>emptyMap(),new ByteArrayInputStream(new byte[0]));
}
WebResourceResponse local=bridge.shouldInterceptRequest(request.getUrl());
// A listed path that the handler cannot serve still gets a 403 instead of null, because returning
// null would let the WebView load the URL itself.
if(local==null){
local=new WebResourceResponse("text/plain","UTF-8",403,"Blocked",java.util.Collections.<String,String>emptyMap(),new ByteArrayInputStream(new byte[0]));
}
return local;
}

@Override public void onPageStarted(WebView view,String url,android.graphics.Bitmap favicon){switch(kind){
case 0:{CompanyPeopleActivity page=(CompanyPeopleActivity)activity;
// The first start must be the bundled page. A repeat start after pageLoaded is set, such as a
// reload or a navigation, shows the fatal message instead.
if(page.pageLoaded||!"https://company-people.eagle.local/assets/company-people.html".equals(url)){
page.showFatalMessage("Reopen Company people to continue.");
}else{page.pageLoaded=true;}
break;}
case 1:{CompanyWorkspaceActivity page=(CompanyWorkspaceActivity)activity;
if(page.pageStarted||!"https://company-workspace.eagle.local/assets/company-workspace.html".equals(url)){
page.showFallback("Reopen Company to continue.");
}else{page.pageStarted=true;}
break;}
default:super.onPageStarted(view,url,favicon);break;}}
@Override public void onReceivedError(WebView view,WebResourceRequest request,WebResourceError error){
switch(kind){
// Only main-frame failures end the screen; subresource errors are swallowed for kinds 0 and 1.
case 0:if(request.isForMainFrame())((CompanyPeopleActivity)activity).showFatalMessage("The bundled Company people screen is unavailable.");return;
case 1:if(request.isForMainFrame())((CompanyWorkspaceActivity)activity).showFallback("The bundled Company screen is unavailable.");return;
default:super.onReceivedError(view,request,error);
}}
@Override public void onReceivedHttpError(WebView view,WebResourceRequest request,WebResourceResponse response){
switch(kind){
case 0:if(request.isForMainFrame())((CompanyPeopleActivity)activity).showFatalMessage("The bundled Company people screen is unavailable.");return;
case 1:if(request.isForMainFrame())((CompanyWorkspaceActivity)activity).showFallback("The bundled Company screen is unavailable.");return;
default:super.onReceivedHttpError(view,request,response);
}}
}
