/*
 * One adapter object serves three different callers, and the type of target decides which role is
 * used. As speech and result callbacks it sends numbered messages through a Messenger target. As
 * caption callbacks it forwards named events with string arguments to a CallActivity target. As a
 * SessionDeleter it removes a finished session's files from a SessionStore target. Each callback
 * assumes target has the matching type; any other type fails with ClassCastException. The id is
 * sent with every message or event and, for deletion, chooses which session to look up.
 */
package com.dw.communication;

import android.os.Bundle;
import android.os.Messenger;

import assetstore.SessionDeleter;
import assetstore.SessionException;
import assetstore.SessionFiles;
import assetstore.SessionMeta;
import assetstore.SessionRecord;
import assetstore.SessionStore;
import util.StringFormatter;

public final class CallCallbackAdapter implements SpeechCallback, ResultListener, SessionDeleter
{
	public int id;
	public Object target;

	public CallCallbackAdapter( int id, Object target ) {
		this.id = id;
		this.target = target;
	}

	public CallCallbackAdapter( Object target, int id ) {
		this.target = target;
		this.id = id;
	}

	/**
	 * Wraps the single entry in a one-element array, so target holds a PendingEntry[] rather than
	 * the entry itself.
	 */
	public CallCallbackAdapter( int id, PendingEntry entry ) {
		this.id = id;
		this.target = new PendingEntry[]{ entry };
	}

	public CallCallbackAdapter() {}

	@Override
	public void onStart() {
		// Message codes on the Messenger are 10 for start, 11 for progress, 12 for cancel and 13
		// for result.
		NeuralVoicePlaybackService.sendMessage( (Messenger) target, 10, id, null );
	}

	@Override
	public void onCancel() {
		NeuralVoicePlaybackService.sendMessage( (Messenger) target, 12, id, null );
	}

	@Override
	public void onProgress( int written ) {
		Bundle data = new Bundle();
		// The written count is not sent as a number; it is formatted into a string and sent under
		// the "mode" key.
		data.putString( "mode", StringFormatter.formatMode( written ) );
		NeuralVoicePlaybackService.sendMessage( (Messenger) target, 11, id, data );
	}

	@Override
	public void onTranscript( String text, boolean approved ) {
		((CallActivity) target).sendCaptionEvent( id, "onTranscript", new String[]{ text, approved ? "1" : "0" } );
	}

	@Override
	public void onTranslation( String sourceText, String translation, String tier ) {
		((CallActivity) target).sendCaptionEvent( id, "onTranslation", new String[]{ sourceText, translation, CommunicatorUtils.translationTierOf( tier ) } );
	}

	@Override
	public void onTranslating() {
		((CallActivity) target).sendCaptionEvent( id, "onTranslating", new String[0] );
	}

	@Override
	public void onResult( String url, boolean targeted ) {
		Bundle data = new Bundle();
		data.putString( "message", url );
		// The targeted flag is stored under the "fallback" key.
		data.putBoolean( "fallback", targeted );
		NeuralVoicePlaybackService.sendMessage( (Messenger) target, 13, id, data );
	}

	@Override
	public void onWarning( String text ) {
		((CallActivity) target).sendCaptionEvent( id, "onWarning", new String[]{ text } );
	}

	@Override
	public void onReconnecting( String text ) {
		((CallActivity) target).sendCaptionEvent( id, "onReconnecting", new String[]{ text } );
	}

	@Override
	public void onError( String text ) {
		((CallActivity) target).sendCaptionEvent( id, "onError", new String[]{ text } );
	}

	@Override
	public void onListening() {
		((CallActivity) target).sendCaptionEvent( id, "onListening", new String[0] );
	}

	@Override public Object deleteSession() {
		SessionStore store = (SessionStore) target;
		SessionRecord record = store.sessionFor( id );
		SessionFiles sessionFiles = store.files;
		int ownerId = record.ownerId;
		SessionMeta meta = record.meta;
		int state = meta.state;
		long createdAt = meta.createdAt;
		String name = meta.name;
		// Only sessions in a terminal state may have their files removed.
		if( state != 5 && state != 6 && state != 4 ) {
			throw new SessionException( String.format( "Could not safely delete session %d because it is not in a terminal state.",
					Integer.valueOf( id ) ), id );
		}
		// The primary file is deleted only if it exists, so a session whose file is already gone
		// still succeeds.
		if( sessionFiles.primaryFile( createdAt, ownerId, name ).exists() ) {
			SessionFiles.delete( sessionFiles.primaryFile( createdAt, ownerId, name ) );
		}
		int finalState = meta.state;
		// The secondary file is removed only for states 5 and 6, so a session in state 4 keeps its
		// secondary file.
		if( (finalState == 5 || finalState == 6)
				&& sessionFiles.secondaryFile( createdAt, ownerId, name ).exists() ) {
			SessionFiles.delete( sessionFiles.secondaryFile( createdAt, ownerId, name ) );
		}
		return null;
	}
}
