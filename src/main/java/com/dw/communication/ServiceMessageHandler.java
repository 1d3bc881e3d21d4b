/*
 * Handler.Callback for both ends of a neural voice link. Kind 0 runs in the playback service,
 * where what 1 asks it to speak and what 2 asks it to stop. Any other kind runs in the client and
 * handles replies that carry the pending request's id in arg1: 10 means started, 11 a mode change,
 * 13 a status and 12 completion. Results reach the engine only while the request's generation
 * matches the engine's requestId and the engine is not closed.
 */
package com.dw.communication;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import util.StringFormatter;

public final class ServiceMessageHandler implements Handler.Callback {
	public final int kind;
	public final Object target;

	public ServiceMessageHandler(Object o, int kind) {
		this.kind = kind;
		this.target = o;
	}

	@Override
	public final boolean handleMessage(Message message) {
		switch(kind) {
		case 0: {
			NeuralVoicePlaybackService service = (NeuralVoicePlaybackService) target;
			if(message.what == 2) {
				if(service.player!=null)service.player.stopPlayback();
				return true;
			}
			// Any other code, or a missing player, returns false and leaves the message unhandled.
			if(message.what != 1 || service.player==null)return false;
			int token = message.arg1;
			Messenger caller = message.replyTo;
			BaseBundle data = message.getData();
			// Missing bundle fields fall back to empty text, English and the "translation" key;
			// the reply goes to replyTo, tagged with arg1 as its token.
			service.player.speak(data.getString("text", ""),
					data.getString("language", "English"), data.getString("key", "translation"), true,
					new CallCallbackAdapter(caller, token));
			return true;
		}
		default: {
			VoiceRuntimeClient client = (VoiceRuntimeClient) target;
			boolean handled = true;
			Handler h = client.mainHandler;
			NeuralSpeakRequest pending = client.pendingRequest;
			// Messages are consumed but ignored when there is no pending request or arg1 does not
			// match its id.
			if(pending==null)return handled;
			VoiceRequest r = pending.request;
			if(message.arg1!=pending.id)return handled;
			if(message.what==10)r.engine.postStart(r.listener);
			else if(message.what==11) {
				long read = ChatUtils.estimateReadDelayMs(pending.text);
				// Only a request that is still current gets a new timeout, armed for the estimated
				// reading time, and any earlier timeout is removed first so that only one is ever
				// pending.
				if(client.pendingRequest==pending){
					if(pending.timeout!=null)h.removeCallbacks(pending.timeout);
					pending.timeout=new TaggedTask(client,pending,"The neural voice stopped responding; using the phone voice instead.",20);
					h.postDelayed(pending.timeout,read);
				}
				String requested=message.getData().getString("mode","DEVICE_VOICE");
				// An unrecognised mode name keeps mode 3.
				int mode=3;
				try{mode=StringFormatter.parseMode(requested);} catch(IllegalArgumentException ignore) {}
				// Any mode other than 3 marks the request as switched, and on completion that flag
				// decides whether runtime success is recorded or the pending runtime is cleared.
				if(mode!=3)r.switched.set(true);
				r.engine.mainHandler.post(new DelayedTask(r.listener, mode, 0));
			}else if(message.what==13){
				String detail=message.getData().getString("message", "Voice is unavailable.");
				boolean release=message.getData().getBoolean("fallback", false);
				if(r.generation==r.engine.requestId.get()&&!r.engine.closed) {
					r.engine.postStatus(r.listener,detail,release);
				}
			}else if(message.what==12){
				// The slot and the timeout are cleared before the generation check, so even a
				// stale completion frees the client.
				client.pendingRequest=null;
				if(pending.timeout!=null)h.removeCallbacks(pending.timeout);
				if(r.generation==r.engine.requestId.get()&&!r.engine.closed){
					if(r.switched.get()) {
						long duration = System.currentTimeMillis() - r.startedAt;
						r.engine.cacheKeys.recordRuntimeSuccess(duration, r.key);
						r.engine.cache.clearQuarantine(r.key);
					} else r.engine.cache.clearPendingRuntime();
					r.engine.finishIfCurrent(r.generation,r.listener);
				}
			}
		}
		}
		return true;
	}
}
