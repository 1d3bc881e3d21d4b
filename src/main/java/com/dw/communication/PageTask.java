/*
 * Runnable that delivers one speech event, with text, to the listener of a CallService session;
 * mode 0 is a final transcript, 1 a partial result and any other value an error. Each mode first
 * drops the event if the holder reports it superseded, the session is closed, its generation no
 * longer matches sessionId, or the session's listener has changed since the event was captured. A
 * final transcript is trimmed and submitted to the session state. A result of 1 reports it and
 * starts the next request for the same generation, and a result of 3 sends a catch-up warning.
 */
package com.dw.communication;

public final class PageTask implements Runnable {
	public final int mode,index;
	public final WorkExecutorHolder holder;
	public final SignatureMark buffer;
	public final String text;

	public PageTask(WorkExecutorHolder holder,int index,SignatureMark buffer,String text,int mode){
		this.mode=mode;
		this.holder=holder;
		this.index=index;
		this.buffer=buffer;
		this.text=text;
	}

	@Override
	public final void run(){
		switch(mode){
			case 0:{
				final WorkExecutorHolder holder=this.holder;
				final int index=this.index;
				final SignatureMark buffer=this.buffer;
				if(holder.isSuperseded(index,buffer)){
					return;
				}
				final int generation=buffer.generation;
				final SpeechCallback item=(SpeechCallback)buffer.listener;
				final CallService controller=(CallService)buffer.owner;
				// These checks stop a transcript from a restarted or closed session, or for a
				// replaced listener, from reaching the current one.
				if(controller.closed||generation!=controller.sessionId||controller.listener!=item){
					return;
				}
				final String text=this.text;
				final String normalized=text==null?"":text.trim();
				// Blank or null text is dropped before anything is submitted.
				if(normalized.isEmpty()){
					return;
				}
				final int result=controller.sessionState.submit(normalized);
				// Only an accepted submission, result 1, is reported and moves on to the next
				// request; other results only affect whether a warning is sent.
				if(result==1){
					CallService.onResultsReceived(controller, normalized,true);
					item.onTranscript(normalized,true);
					controller.startNextRequest(generation);
					return;
				}
				// The null check guards the warning; the result-1 path above calls item without
				// one.
				if(result==3&&item!=null){
					item.onWarning("Translation is catching up. Please pause briefly.");
				}
				return;
			}

			case 1:{
				final WorkExecutorHolder holder=this.holder;
				final int index=this.index;
				final SignatureMark buffer=this.buffer;
				if(holder.isSuperseded(index,buffer)){
					return;
				}
				final CallService controller=(CallService)buffer.owner;
				if(controller.closed||buffer.generation!=controller.sessionId||controller.listener!=(SpeechCallback)buffer.listener){
					return;
				}
				((SpeechCallback)buffer.listener).onPartial(this.text);
				return;
			}

			default:{
				final WorkExecutorHolder holder=this.holder;
				final int index=this.index;
				final SignatureMark buffer=this.buffer;
				if(holder.isSuperseded(index,buffer)){
					return;
				}
				final CallService controller=(CallService)buffer.owner;
				if(controller.closed||buffer.generation!=controller.sessionId||controller.listener!=(SpeechCallback)buffer.listener){
					return;
				}
				((SpeechCallback)buffer.listener).onError(this.text);
				return;
			}
		}
	}
}
