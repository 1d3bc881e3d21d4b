/*
 * Validates one page of a user's form inbox from a server JSON object: forms, private approvals,
 * per-chat counts and per-peer approval counts. The constructor checks the page against the
 * caller's user id, requested offset and optional chat filter, then checks each entry with
 * WorkValidation.require messages and puts each one that passes through WorkValidation.copyJson
 * into its list. One key set is cleared and reused to detect duplicates within each section.
 * pendingCountFor reads the parsed approval counts.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FormInboxPage {
	public final ArrayList forms = new ArrayList();
	public final ArrayList approvals = new ArrayList();
	public final ArrayList counts = new ArrayList();
	public final ArrayList approvalCounts = new ArrayList();
	public final String viewerId;
	public final int nextOffset;
	public final boolean hasMore;
	/**
	 * requested is the offset the caller asked for, uid the current user's id, and filterId an
	 * optional chat id that every form must belong to.
	 */
	public FormInboxPage(int requested, String uid, String filterId, JSONObject data) throws JSONException {
		viewerId = WorkValidation.normalizeUuid(data.getString("viewerId"));
		// Ids are compared after normalizeUuid on both sides, so the response must be for the same
		// account.
		WorkValidation.require("Your account changed. Reopen this chat.", viewerId.equals(WorkValidation.normalizeUuid(uid)));
		int offset = WorkValidation.getIntInRange(data, "offset", 0, 10000);
		WorkValidation.require("Wrong inbox page.", offset == requested);
		hasMore = WorkValidation.getRequiredBoolean("hasMore", data);
		// A missing nextOffset is allowed only on the last page, where it equals offset; for
		// example offset 50 with hasMore false and a null nextOffset gives 50.
		nextOffset = data.isNull("nextOffset") && !hasMore ? offset : WorkValidation.getIntInRange(data, "nextOffset", 0, 10000);
		// When more pages exist the next offset must move forward: offset 50 with nextOffset 50
		// fails.
		WorkValidation.require("Invalid next inbox page.", !hasMore || nextOffset > offset);
		JSONArray entries = data.getJSONArray("forms");
		WorkValidation.require("Invalid forms page.", entries.length() <= 50);
		HashSet keys = new HashSet();
		for (int i = 0; i < entries.length(); i++) {
			JSONObject item = WorkValidation.copyJson(entries.getJSONObject(i));
			String formId = item.getString("formId");
			// Duplicates are judged on the value normalizeFormLink returns, not on the raw formId
			// string.
			WorkValidation.require("Duplicate form.", keys.add(CommunicatorUtils.normalizeFormLink(formId)));
			boolean sameChat;
			// The conversation id is read and checked only when a non-empty chat filter is set;
			// otherwise every form passes the chat check.
			if (filterId != null && !filterId.isEmpty()) {
				String conversationId = item.getString("conversationId");
				JsonUtils.requireConversationId(conversationId);
				sameChat = filterId.equals(conversationId);
			} else {
				sameChat = true;
			}
			WorkValidation.require("Form belongs to another chat.", sameChat);
			String kind = item.getString("kind");
			WorkValidation.require("Invalid form kind.", Arrays.asList("form", "audit", "quiz", "workflow").contains(kind));
			WorkValidation.require("Invalid form status.", Arrays.asList("open", "closed").contains(item.getString("status")));
			// The return values of these checks are not kept; they only test that the fields are
			// present and well formed.
			WorkValidation.normalizeUuid(item.getString("creatorId"));
			WorkValidation.requireTrimmedText(item.getString("title"), 240, true, "Form title");
			WorkValidation.requireTrimmedText(item.getString("creatorName"), 240, false, "Creator");
			WorkValidation.getRequiredBoolean("pending", item);
			WorkValidation.getRequiredBoolean("hasResponse", item);
			WorkValidation.getRequiredBoolean("hasWorkflow", item);
			forms.add(item);
		}
		JSONArray approvalEntries = data.getJSONArray("approvals");
		keys.clear();
		WorkValidation.require("Invalid approvals page.", approvalEntries.length() <= 50);
		for (int i = 0; i < approvalEntries.length(); i++) {
			JSONObject approval = WorkValidation.copyJson(approvalEntries.getJSONObject(i));
			String approvalId = WorkValidation.normalizeUuid(approval.getString("approvalId"));
			CommunicatorUtils.normalizeFormLink(approval.getString("formId"));
			JsonUtils.requireConversationId(approval.getString("conversationId"));
			String requester = WorkValidation.normalizeUuid(approval.getString("requesterId"));
			String peerId = WorkValidation.normalizeUuid(approval.getString("peerId"));
			String direction = approval.getString("direction");
			// The key joins approval, peer and direction, so one approval can appear once per peer
			// and direction but never twice with all three equal.
			WorkValidation.require("Duplicate approval.", keys.add(approvalId + ":" + peerId + ":" + direction));
			// Incoming approvals must come from a peer who is the requester and not the viewer;
			// outgoing ones must be requested by the viewer for a different peer.
			WorkValidation.require("Invalid private approval recipient.", ("incoming".equals(direction) && peerId.equals(requester) && !viewerId.equals(requester)) || ("outgoing".equals(direction) && viewerId.equals(requester) && !viewerId.equals(peerId)));
			WorkValidation.requireTrimmedText(approval.getString("requesterName"), 240, false, "Requester");
			WorkValidation.requireTrimmedText(approval.getString("peerName"), 240, false, "Recipient");
			WorkValidation.requireTrimmedText(approval.getString("title"), 240, true, "Approval title");
			WorkValidation.requireTrimmedText(approval.getString("stageTitle"), 240, false, "Stage");
			WorkValidation.require("Invalid approval status.", Arrays.asList("pending", "approved", "rejected", "returned", "cancelled").contains(approval.getString("status")));
			WorkValidation.getRequiredBoolean("pending", approval);
			approvals.add(approval);
		}
		JSONArray countEntries = data.getJSONArray("counts");
		keys.clear();
		for (int i = 0; i < countEntries.length(); i++) {
			JSONObject item = WorkValidation.copyJson(countEntries.getJSONObject(i));
			String conversationId = item.getString("conversationId");
			JsonUtils.requireConversationId(conversationId);
			WorkValidation.require("Duplicate chat count.", keys.add(conversationId));
			// Each of the five count fields must be a non-negative int.
			for (Iterator iterator2 = Arrays.asList("forms", "audits", "quizzes", "workflows", "total").iterator(); ; ) {
				if (!iterator2.hasNext()) {
					break;
				}
				String key = (String) iterator2.next();
				WorkValidation.getIntInRange(item, key, 0, Integer.MAX_VALUE);
			}
			counts.add(item);
		}
		JSONArray approvalCountEntries = data.getJSONArray("approvalCounts");
		keys.clear();
		for (int i = 0; i < approvalCountEntries.length(); i++) {
			JSONObject item = WorkValidation.copyJson(approvalCountEntries.getJSONObject(i));
			WorkValidation.require("Duplicate approval count.", keys.add(WorkValidation.normalizeUuid(item.getString("peerId"))));
			// A peer's pending count may not exceed its total.
			WorkValidation.require("Invalid approval count.", WorkValidation.getIntInRange(item, "pending", 0, Integer.MAX_VALUE) <= WorkValidation.getIntInRange(item, "total", 0, Integer.MAX_VALUE));
			approvalCounts.add(item);
		}
	}

	/**
	 * An empty peerId sums every row; otherwise only rows for that peer count. For example, rows A
	 * pending 2 and B pending 3 give 5 for "" and 2 for "A". The sum is a long, so many large int
	 * rows cannot overflow it.
	 */
	public final long pendingCountFor(String peerId) {
		long sum = 0;
		for (Iterator it = approvalCounts.iterator(); it.hasNext(); ) {
			JSONObject row = (JSONObject) it.next();
			if (!peerId.isEmpty() && !peerId.equals(row.optString("peerId"))) {
				continue;
			}
			sum += row.optInt("pending");
		}
		return sum;
	}
}
