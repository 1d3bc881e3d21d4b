/*
 * Delivers only the first result of an update check and ignores any later ones. The shared
 * AtomicBoolean decides the winner, which cancels the checker and posts the result, request id and
 * listener to the main thread.
 */
package com.dw.communication;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final class ResultDispatcher implements Consumer
{
	public final UpdatePrompter view;
	public final AtomicBoolean done;
	public final UpdateChecker loader;
	public final long requestId;
	public final Consumer listener;

	public ResultDispatcher(UpdatePrompter view, AtomicBoolean done, UpdateChecker loader, long requestId,
			Consumer listener)
	{
		this.view = view;
		this.done = done;
		this.loader = loader;
		this.requestId = requestId;
		this.listener = listener;
	}

	@Override public final void accept(Object t)
	{
		Binding result = (Binding) t;
		// compareAndSet lets one call pass even across threads; since the flag is shared, any
		// other holder that sets it first also blocks this one.
		if (this.done.compareAndSet(false, true))
		{
			this.loader.cancel();
			this.view.mainHandler.post(new TaskCompletionRunnable(1, this.requestId, this.view, this.listener, result));
		}
	}
}
