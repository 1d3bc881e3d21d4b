/*
 * Translation job run off the main thread; each outcome is posted to translator.mainHandler for
 * the callback. In mode 0 with a DeadlineTimer, the local lookup runs first, then the online
 * service if time remains and it is opted in and configured, and otherwise the fallback is used.
 * In mode 0 without a timer, the online service runs first and the local lookup second, and both
 * the lookup and its match flag go to DeferredAction. Any other mode hands everything to
 * translateOnDevice. The first constructor always sets mode 0.
 */
package com.dw.communication;

import android.content.SharedPreferences;

import app.remote.BackendClient;

public final class TranslateTask implements Runnable{
   public final TextResultListener callback;
   public final int mode;
      public final DeadlineTimer cache;
   public final String context;
   public final String fromLang;
   public final String text;
   public final String toLang;
   public final TranslationEngine translator;
      public final String fallback;
   public TranslateTask(  TranslationEngine translator, DeadlineTimer cache,    TextResultListener callback, String text, String from,String to , String context , String fallback){
   mode = 0;
   this.translator = translator;
   this.cache= cache;
   this.callback = callback;
   this.text = text;
   this.fromLang= from;
   this.toLang= to;
   this.context = context;
   this.fallback = fallback;
   }
   public TranslateTask(TranslationEngine translator,   String text, String from,String to , String context , String fallback, DeadlineTimer cache, TextResultListener callback, int mode){
   this.mode = mode;
   this.translator = translator;
   this.text = text;
   this.fromLang= from;
   this.toLang= to;
   this.context = context;
   this.fallback = fallback;
   this.cache= cache;
   this.callback = callback;
   }
   @Override public void run (){
      androidx.fragment.app.a_2 response;
      switch(mode){
         
         case 0:
            TranslationEngine translator = this.translator;
            DeadlineTimer cache =this.cache;
             TextResultListener callback = this.callback;
             String text = this.text;
   String from = this.fromLang;
   String to = this.toLang;
    String context =this.context;
            String fallback = this.fallback;
            if (cache != null){
            	// Once the deadline has passed, TaskRunnable kind 1 is posted and no translation
            	// is tried.
            	if (cache.remainingMs() <= 0) {
                	translator.mainHandler.post(new TaskRunnable(callback, 1));
                	return;
            	}
            	String lookup = translator.lookupTranslation(text, TranslationEngine.detectSourceLanguage(text, from), to);
            	if (TranslationEngine.isConfidentMatch(text, lookup, to)) {
                	translator.mainHandler.post(new PhraseApprovalTask(callback, lookup));
                	return;
            	}
            	// The remaining time is read again because the local lookup may have used up the
            	// deadline. Only a positive value allows the online request, which receives that
            	// value.
            	long remaining = cache.remainingMs();
            	if (remaining > 0L) {
                	SharedPreferences prefs = (SharedPreferences) translator.configStore.preferences;
                	boolean optIn = prefs.getBoolean("online_translation_opt_in", false);
                	BackendClient client = translator.catalogSource;
                	// The backend is usable unless it has no endpoint and is not enabled.
                	boolean configured = !(((BackendClient) client.context).getEndpoint().isEmpty() && !client.isEnabled());
                	if (optIn && configured) {
                    	// A source that normalizes to "auto" is sent as "Auto". Any other source
                    	// is sent as given.
                    	String fromCode = "auto".equals(TranslationEngine.normalizeLanguageKey(from)) ? "Auto" : from;
                    	response = translator.catalogSource.translateText(text, fromCode, to, context, null, remaining);
                    	// The online reply is used only if response.c is set and its text
                    	// response.d passes isConfidentMatch.
                    	if (response.c && TranslationEngine.isConfidentMatch(text, (String) response.d, to)) {
                        	
                        	translator.mainHandler.post(new TranslateTask3(callback, response, 0));
                        	return;
                    	}
                	}
            	}

            	// Every timed path that produced no accepted translation ends with the caller's
            	// fallback.
            	translator.mainHandler.post(new PhraseApprovalTask(translator, callback, fallback));
            	return;
           }
         	// Without a timer, the online request gets currentSettings and 0L in place of a
         	// remaining time.
         	SharedPreferences prefs = (SharedPreferences) translator.configStore.preferences;
        boolean enabled = prefs.getBoolean("online_translation_opt_in", false);
        BackendClient client = translator.catalogSource;
        boolean configured = !(((BackendClient) client.context).getEndpoint().isEmpty() && !client.isEnabled());
        if (enabled && configured) {
            String fromCode = "auto".equals(TranslationEngine.normalizeLanguageKey(from)) ? "Auto" : from;
            response = translator.catalogSource.translateText(text, fromCode, to, context, translator.currentSettings, 0L);
            if (response.c && TranslationEngine.isConfidentMatch(text, (String) response.d, to)) {
                
                translator.mainHandler.post(new TranslateTask3(callback, response, 1));
                return;
            }
        }
        // The lookup runs whenever online is off, not configured, or not convincing.
        // DeferredAction gets the match result, the lookup and the fallback.
        String lookup = translator.lookupTranslation(text, TranslationEngine.detectSourceLanguage(text, from), to);

             boolean m = TranslationEngine.isConfidentMatch(text, lookup, to);
       	translator.mainHandler.post(new DeferredAction(translator, callback, m, lookup, fallback));
            return;
         
         case 1:
         this.translator.translateOnDevice(this.text, this.fromLang, this.toLang, this.context, this.fallback, this.cache, this.callback);return;
         // Any mode other than 0, including negative values, delegates the same way as mode 1.
         default:
         this.translator.translateOnDevice(this.text, this.fromLang, this.toLang, this.context, this.fallback, this.cache, this.callback);
      }  
   }
}
