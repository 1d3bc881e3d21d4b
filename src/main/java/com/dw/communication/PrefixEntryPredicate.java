/*
 * Tests string-keyed map entries and resets the SessionState of each one it selects. Keys without
 * prefix are never selected. Keys with prefix are selected unless they also start with
 * nestedPrefix while syncResult is enabled and the task has the member named by its payload.
 */
package com.dw.communication;

import java.util.Map;
import java.util.function.Predicate;

import app.async.CallTask;

public final class PrefixEntryPredicate implements Predicate
{
	public final String prefix;
	public final String nestedPrefix;
	public final InboxResult syncResult;
	public final CallTask task;

	public PrefixEntryPredicate(
			String prefix,
			String nestedPrefix,
			InboxResult syncResult,
			CallTask task
	) {
		this.prefix = prefix;
		this.nestedPrefix = nestedPrefix;
		this.syncResult = syncResult;
		this.task = task;
	}

	@Override
	public final boolean test( Object entryObj ) {
		Map.Entry entry = (Map.Entry) entryObj;
		if( !((String) entry.getKey()).startsWith( prefix ) ) return false;
		if( !((String) entry.getKey()).startsWith( nestedPrefix ) || !syncResult.enabled || !task.hasMember( (String) task.payload ) ) {
			((SessionState) entry.getValue()).reset();
			return true;
		}
		return false;
	}
}
