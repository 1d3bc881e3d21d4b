package tts;

import com.dw.communication.CallService;
import com.dw.communication.ResultListener;
import com.dw.communication.SpeechControllerTask;

/**
 * Told when one spoken translation of a call ends, whether it finished or was cancelled. It ends
 * the utterance on the service's handler the way its timeout would, only sooner; the generation
 * lets the service drop it once a later utterance has started.
 */
public final class SpeechCompletionCallback implements ResultListener {

    public final CallService service;
    public final int generation;
    public final int sessionId;

    public SpeechCompletionCallback(CallService service, int generation, int sessionId) {
        this.service = service;
        this.generation = generation;
        this.sessionId = sessionId;
    }

    @Override
    public void onResult(String message, boolean consumed) {
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }

    private void finish() {
        service.handler.post(new SpeechControllerTask(service, generation, sessionId, 2));
    }
}
