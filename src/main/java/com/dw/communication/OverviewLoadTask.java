/*
 * Runs off the UI thread to fetch work items for the FormController's groups from start up to, but
 * not including, end, with one "overview" request per group. It collects the rows, counts failed
 * groups and notes whether any snapshot was truncated. These results go back to the UI thread as
 * one DeferredUpdate tagged with the generation.
 */
package com.dw.communication;

import java.util.ArrayList;

import org.json.JSONObject;

import app.remote.BackendClient;

public final class OverviewLoadTask implements Runnable
{
	public final FormController view;
	public final int start;
	public final int end;
	public final int generation;

	public OverviewLoadTask( FormController view, int start, int end, int generation ) {
		this.view = view;
		this.start = start;
		this.end = end;
		this.generation = generation;
	}

	@Override
	public final void run() {
		ArrayList loaded = new ArrayList<>();
		int failed = 0;
		boolean truncated = false;
		for( int index = start; index < end; index++ ) {
			// This is checked before every group; a stopped view, a newer load generation or an
			// interrupt ends the task without posting anything.
			if( !view.canLoad() || generation != view.loadGeneration || Thread.currentThread().isInterrupted() ) return;
			// The slice runs over the view's groups; each group's overview gives its work rows.
			Conversation2 tree = view.groups.get( index );
			try {
				BackendClient holder = view.session;
				String id = tree.id;
				Session session = (Session) holder.context;
				JSONObject overview = CommunicatorUtils.postWorkRequest( session.sessionToken, "overview", WorkValidation.createConversationRequest( id ) );
				String serverId = session.objectId;
				WorkSnapshot result = new WorkSnapshot( id, serverId, overview );
				loaded.addAll( CommunicatorUtils.buildWorkItems( tree.id, tree.title, result ) );
				// truncated becomes true if any single group's snapshot was truncated.
				truncated |= result.truncated;
			}
			catch( Exception exception ) {
				// A failing group is counted and skipped; for example, start 0 and end 3 with one
				// failure posts the rows of two groups and failed = 1.
				failed++;
			}
		}
		view.activity.runOnUiThread( new DeferredUpdate(
				view,
				generation,
				loaded,
				end,
				failed,
				truncated
		) );
	}
}
