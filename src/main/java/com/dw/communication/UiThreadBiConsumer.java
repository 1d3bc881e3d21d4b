/*
 * Receives two strings as a BiConsumer and posts a QueueMessageTask built from them and the
 * captured conversation state to the UI thread.
 */
package com.dw.communication;

import java.util.function.BiConsumer;

/**
 * first and second are cast to String and passed between message and allowed in QueueMessageTask's
 * arguments; non-String values throw ClassCastException. All other captured values pass through
 * unchanged.
 */
public final class UiThreadBiConsumer implements BiConsumer { public final MainActivity activity; public final boolean[] flags; public final Conversation2 member; public final String title; public final String message; public final boolean allowed; public final boolean enabled; public final Payload options; public final String locale; public final String token; public final String label; public final DraftSaveCallback callback; public UiThreadBiConsumer(MainActivity activity,boolean[] flags,Conversation2 member,String title,String message,boolean allowed,boolean enabled,Payload options,String locale,String token,String label,DraftSaveCallback callback){this.activity=activity;this.flags=flags;this.member=member;this.title=title;this.message=message;this.allowed=allowed;this.enabled=enabled;this.options=options;this.locale=locale;this.token=token;this.label=label;this.callback=callback;} @Override public final void accept(Object first,Object second){ boolean snapshot=MainActivity.previewsPaused;activity.runOnUiThread(new QueueMessageTask(activity,flags,member,title,message,(String)first,(String)second,allowed,enabled,options,locale,token,label,callback)); } }
