/*
 * Checks one JSON page from the server and, if it passes, stores it in the owning dialog and
 * re-renders it. Mode 0 reads a history page of events, and any other mode reads a page of actions
 * with members, viewer and creator ids. In both modes the page offset must equal the offset the
 * request was made with, and a page that claims more results must hold exactly 25 items. Every
 * check runs before any dialog state is written, so a rejected page throws and leaves the previous
 * page in place.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActionPageParser implements JsonCallback4 {
	public final int	mode;
	public final AuditActionDialog	holder;
	public final int		offset;

	public ActionPageParser(AuditActionDialog holder, int offset, int mode) {
		this.mode = mode;
		this.holder = holder;
		this.offset = offset;
	}

	@Override
	public final void accept(JSONObject response) throws JSONException {
		switch (this.mode) {
		case 0: {
			AuditActionDialog dialog = this.holder;
			ConnectionSpecSelector page = dialog.historyPage;
			int expectedOffset = this.offset;
			// The offset is read within 0..5000 and must match the offset this parser was built
			// with, which ties the reply to the request that made it.
			int pageOffset = ActionUtils.readIntInRange(response, "offset", 0, 5000);
			JSONArray events = response.getJSONArray("events");
			boolean hasMore = ActionUtils.readBoolean("hasMore", response);
			// A page may hold up to 25 events, and hasMore is accepted only on a full page:
			// hasMore with 24 events is rejected, while 24 events without it is a last page.
			if ((pageOffset != expectedOffset) || (events.length() > 25) || ((hasMore)
					&& (events.length() != 25)))
				throw new IllegalArgumentException("Invalid action history page.");
			ArrayList eventList = new ArrayList();
			// Versions must strictly decrease from one event to the next.
			int previousVersion = Integer.MAX_VALUE;
			for (int index = 0; index < events.length(); ++index) {
				JSONObject event = events.getJSONObject(index);
				// Versions start at 1. Because the check is "version >= previous", a first event
				// with version 2147483647 fails even against the MAX_VALUE start.
				int version = ActionUtils.readIntInRange(event, "version", 1, 2147483647);
				if ((version >= previousVersion) || (!ActionUtils.openStatuses.contains(
						event.getString("status"))))
					throw new IllegalArgumentException("Invalid action history.");
				// Only the checks are used here: the cleaned text is not kept, and the stored
				// entry is a copy of the raw event.
				ActionUtils.cleanText(event.getString("actor_name"), 240, false,
						"Invalid reviewer.");
				ActionUtils.cleanText(event.getString("note"), 4000, false,
						"Invalid action note.");
				ActionUtils.parseInstant(event.getString("created_at"));
				ActionUtils.cleanText(event.getString("assignee_name"), 240, false,
						"Invalid assignment snapshot.");
				ActionUtils.cleanText(event.getString("reviewer_name"), 240, false,
						"Invalid assignment snapshot.");
				ActionUtils.parseInstant(event.getString("due_at"));
				// Rebuilding from toString gives a separate object, so the stored list does not
				// share nodes with the response array.
				eventList.add(new JSONObject(event.toString()));
				previousVersion = version;
			}
			page.connectionSpecs = eventList;
			page.nextModeIndex = pageOffset;
			page.hasMoreModes = hasMore;
			page.isFallback = true;
			dialog.render();
			break;
		}
		default: {
			AuditActionDialog dialog = this.holder;
			FormState2 state = dialog.listState;
			String formId = dialog.formId;
			int expectedOffset = this.offset;
			String viewerId = ActionUtils
					.requireUuid(response.getString("viewerId"));
			// archived is set once a page has been accepted, and name then holds that page's
			// viewer id. A later page for a different viewer is refused instead of being merged.
			if ((state.archived) && (!state.name.equals(viewerId)))
				throw new IllegalArgumentException(
						"The session changed. Reopen audit actions.");
			String creatorId = ActionUtils
					.requireUuid(response.getString("creatorId"));
			int pageOffset = ActionUtils.readIntInRange(response, "offset", 0, 5000);
			if (pageOffset != expectedOffset)
				throw new IllegalArgumentException("The action page changed. Refresh it.");
			JSONArray actions = response.getJSONArray("actions");
			JSONArray members = response.getJSONArray("members");
			// Caps: 25 actions and 200 members per page.
			if ((actions.length() > 25) || (members.length() > 200))
				throw new IllegalArgumentException("Invalid actions page.");
			ArrayList actionList = new ArrayList();
			HashSet actionIds = new HashSet();
			for (int index = 0; index < actions.length(); ++index) {
				JSONObject action = ActionUtils.validateAction(formId,
						actions.getJSONObject(index));
				// HashSet.add returns false for an id already seen, so a repeated action id
				// rejects the whole page.
				if (!actionIds.add(action.getString("id")))
					throw new IllegalArgumentException("Duplicate action in page.");
				actionList.add(action);
			}
			ArrayList memberList = new ArrayList();
			HashSet memberIds = new HashSet();
			for (int index = 0; index < members.length(); ++index) {
				GroupMember member = new GroupMember(
						members.getJSONObject(index));
				if (!memberIds.add(member.id))
					throw new IllegalArgumentException("Duplicate participant.");
				memberList.add(member);
			}
			boolean canManage = ActionUtils.readBoolean("canManage", response);
			boolean hasMore = ActionUtils.readBoolean("hasMore", response);
			if ((hasMore) && (actions.length() != 25))
				throw new IllegalArgumentException("Incomplete actions page.");
			// State is written only after every check has passed. archived is set last so that the
			// next page goes through the viewer check above.
			state.tags = actionList;
			state.entries = memberList;
			state.name = viewerId;
			state.summary = creatorId;
			state.order = pageOffset;
			state.active = canManage;
			state.locked = hasMore;
			state.archived = true;
			// Create mode falls back to the list when the response says the viewer cannot manage.
			if ((dialog.mode == AuditActionDialog.Mode.CREATE) && (!canManage))
				dialog.mode = AuditActionDialog.Mode.LIST;
			dialog.render();
		}
		}
	}
}
