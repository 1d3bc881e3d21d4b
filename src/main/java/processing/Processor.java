package processing;

import work.RequestLock;

/** Starts the work named by a token. */
public interface Processor {

    void startWork(StartStopToken token, RequestLock extras);
}
