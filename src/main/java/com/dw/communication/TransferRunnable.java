/*
 * Runnable that generates one voice note on whatever thread runs it, passing the request id, text,
 * voice id, output file and backend client to AppStore. The mode picks the generation path. Modes
 * 0, 2 and 4 call generateVoiceNoteLocal, which also receives the item's voiceEntry. Modes 1, 3
 * and every other value call generateVoiceNoteWorld with only the item's index.
 */
package com.dw.communication;

import java.io.File;

import app.remote.BackendClient;

public final class TransferRunnable implements Runnable {
    public final AppStore engine;
    public final int requestId;
    public final String text;
    public final VoiceItem item;
    public final String voiceId;
    public final File outputFile;
    public final BackendClient backend;
    public final int mode;

    public TransferRunnable(AppStore engine, int requestId, String text, VoiceItem item,
			String voiceId, File outputFile, BackendClient backend, int mode) {
    	this.mode = mode;
    	this.engine = engine;
        this.requestId = requestId;
        this.text = text;
        this.item = item;
        this.voiceId = voiceId;
        this.outputFile = outputFile;
        this.backend = backend;
	}

    @Override
    public final void run() {
    	// Any mode outside 0 to 4 takes the default branch, so an unexpected value still goes
    	// through generateVoiceNoteWorld.
    	switch(mode) {
    	case 1:
    		  engine.generateVoiceNoteWorld(requestId, text, item.index, voiceId,
                      outputFile, backend);
    		break;
    	case 3:
    		  engine.generateVoiceNoteWorld(requestId, text, item.index, voiceId,
                      outputFile, backend);
    		break;
    	case 0:
    		
    		{
    			  // The local path needs item.voiceEntry in addition to the index.
    			  engine.generateVoiceNoteLocal(requestId, text, item.voiceEntry,
                      item.index, voiceId,
                      outputFile, backend);
    		}
    		
    		break;
    	case 2:
    		
    		{
    			  engine.generateVoiceNoteLocal(requestId, text, item.voiceEntry,
    	                  item.index, voiceId,
    	                  outputFile, backend);
    		}
    		
    		break;
    	case 4:
    		
    		{
    			  engine.generateVoiceNoteLocal(requestId, text, item.voiceEntry,
    	                  item.index, voiceId,
    	                  outputFile, backend);
    		}
    		
    		break;
    	default:
    		  engine.generateVoiceNoteWorld(requestId, text, item.index, voiceId,
                      outputFile, backend);
    		break;
    	}
    }
}
