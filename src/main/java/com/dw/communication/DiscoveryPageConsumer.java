/*
 * Takes one page of a people-search response, checks it, merges it into the dialog's paging state
 * and redraws the whole result list. A follow-up page that no longer fits the search on screen, a
 * page with over 20 items, or an unusable cursor throws IllegalArgumentException before any state
 * changes. New items are deduplicated by target id, capped at 100 in total and stored with the
 * next cursor, tab and query. Each row then gets a name, a detail line and action buttons chosen
 * by the item's kind and relation, with group headers on the People tab.
 */
package com.dw.communication;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import util.StringFormatter;
import app.remote.BackendClient;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DiscoveryPageConsumer implements Consumer
{
	/** People-tab groups in display order, with their header titles. */
	public static final String[] PEOPLE_GROUP_KEYS = {"company", "friends", "everyone"};
	/**
	 * Indexes match PEOPLE_GROUP_KEYS; the header lookup walks exactly three entries.
	 */
	public static final String[] PEOPLE_GROUP_TITLES = {"My company", "Friends", "Everyone"};

	public final PeopleSearchDialog host;
	public final ListTab tab;
	public final String query;
	/**
	 * append adds to the shown results instead of replacing them.
	 */
	public final boolean append, confirmedOnly;

	public DiscoveryPageConsumer(PeopleSearchDialog host, ListTab tab, String query, boolean append,
			boolean confirmedOnly)
	{
		this.host = host;
		this.tab = tab;
		this.query = query;
		this.append = append;
		this.confirmedOnly = confirmedOnly;
	}

	@Override public final void accept(Object j)
	{
		PeopleSearchDialog host = this.host;
		ListTab tab = this.tab;
		String query = this.query;
		boolean append = this.append;
		boolean confirmedOnly = this.confirmedOnly;
		JSONObject page = (JSONObject) j;
		NestedScrollHelper state = host.pageState;
		// The paging state reuses fields under other names: members holds the results, scrollView
		// the cursor, canManage whether more pages exist, project the tab and tasks the query.
		ArrayList results = (ArrayList) state.members;
		// A further page only fits the search that is still shown.
		if (append && (!state.canManage || (ListTab) state.project != tab || !((String) state.tasks).equals(query)))
		{
			throw new IllegalArgumentException("Search changed.");
		}
		JSONArray items;
		if (page == null)
		{
			items = null;
		}
		else
		{
			// Restricted tabs read the "people" array; others read the array named after the tab
			// in lower case, so GROUPS reads "groups".
			items = page.optJSONArray(JsonUtils.isRestricted(tab) ? "people" : tab.name().toLowerCase(Locale.ROOT));
		}
		// A null page leaves items null, so it is rejected here too.
		if (items == null || items.length() > 20)
		{
			throw new IllegalArgumentException("Invalid discovery page.");
		}
		ArrayList<ContactRecord> fresh = new ArrayList<>();
		HashSet<String> seen = new HashSet<>();
		// Ids already shown are seeded so a follow-up page cannot repeat them; duplicates within
		// one page are dropped too, keeping the first.
		if (append)
		{
			for (ContactRecord item : (ArrayList<ContactRecord>) results)
			{
				seen.add(item.targetId);
			}
		}
		for (int i = 0; i < items.length(); i++)
		{
			ContactRecord item = new ContactRecord(tab, items.optJSONObject(i));
			if (seen.add(item.targetId))
			{
				fresh.add(item);
			}
		}
		String cursor = JsonUtils.readLimited(page, "nextCursor", 201);
		boolean hasMore = JsonUtils.readFlag("hasMore", page);
		// When more pages are claimed, the cursor must be non-empty, at most 200 characters and,
		// for a follow-up page, different from the stored one, since reusing it would fetch the
		// same page again.
		if (hasMore && (cursor.isEmpty() || cursor.length() > 200 || append && cursor.equals((String) state.scrollView)))
		{
			throw new IllegalArgumentException("Invalid discovery cursor.");
		}
		// In this mode every new result must be a same-company PEERS item.
		if (confirmedOnly)
		{
			for (ContactRecord item : fresh)
			{
				if (item.kind != ListTab.PEERS || !item.sameCompany)
				{
					throw new IllegalArgumentException("Confirmed company membership is unavailable.");
				}
			}
		}
		if (!append)
		{
			// A new search clears old results only after every check has passed, so a rejected
			// page leaves the previous list intact.
			state.reset();
		}
		// At most 100 results are kept.
		for (ContactRecord item : fresh)
		{
			// Items past the cap are dropped silently: with 95 kept and 10 new, only the first 5
			// are added.
			if (results.size() < 100)
			{
				results.add(item);
			}
		}
		state.scrollView = cursor;
		// Paging stops at 100 results even when the server reports more.
		state.canManage = hasMore && results.size() < 100;
		state.project = tab;
		state.tasks = query;
		BackendClient backend = host.host;
		MainActivity activity = host.activity;
		ViewGroup list = host.resultsList;
		list.removeAllViews();
		ArrayList ordered;
		if (host.currentTab == ListTab.PEOPLE)
		{
			// People are shown grouped: company, then friends, then everyone else. Company
			// membership outranks friendship; within a group the server order is kept.
			ordered = new ArrayList();
			ArrayList company = new ArrayList();
			ArrayList friends = new ArrayList();
			ArrayList everyone = new ArrayList();
			if (results != null)
			{
				for (ContactRecord item : (ArrayList<ContactRecord>) results)
				{
					if (item == null)
					{
						continue;
					}
					if (item.sameCompany)
					{
						company.add(item);
					}
					else if ("accepted".equals(item.status))
					{
						friends.add(item);
					}
					else
					{
						everyone.add(item);
					}
				}
			}
			ordered.addAll(company);
			ordered.addAll(friends);
			ordered.addAll(everyone);
		}
		else
		{
			ordered = results;
		}
		Iterator rows = ordered.iterator();
		String lastGroup = null;
		while (rows.hasNext())
		{
			ContactRecord item = (ContactRecord) rows.next();
			// The group is worked out with the same rule used for ordering, so headers change only
			// where consecutive rows change group.
			if (host.currentTab == ListTab.PEOPLE)
			{
				boolean inCompany = item.sameCompany;
				boolean isFriend = "accepted".equals(item.status);
				String group;
				if (inCompany)
				{
					group = "company";
				}
				else if (isFriend)
				{
					group = "friends";
				}
				else
				{
					group = "everyone";
				}
				// A header starts each new group.
				if (!group.equals(lastGroup))
				{
					String title = "";
					for (int i = 0; i < 3; i++)
					{
						if (PEOPLE_GROUP_KEYS[i].equals(group))
						{
							title = PEOPLE_GROUP_TITLES[i];
							break;
						}
					}
					TextView header = host.createText(((MainActivity) backend.tertiary).localize(title), 13, true);
					header.setPadding(0, UiStyles.dp(activity, 10), 0, UiStyles.dp(activity, 4));
					// The content description gets the unlocalized title while the visible text is
					// localized.
					header.setContentDescription(title);
					list.addView(header);
					lastGroup = group;
				}
			}
			LinearLayout row = new LinearLayout(activity);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(0, UiStyles.dp(activity, 6), 0, UiStyles.dp(activity, 6));
			ListTab kind = item.kind;
			boolean sameCompany = item.sameCompany;
			boolean revoked = item.revoked;
			String handle = item.nickname;
			String name = item.displayName;
			String relation = item.status;
			// Invite rows carry no avatar.
			if (kind != ListTab.INVITES)
			{
				row.addView(((MainActivity) backend.tertiary).avatarView(40, name, "", item.avatarUrl),
						new LinearLayout.LayoutParams(UiStyles.dp(activity, 40), UiStyles.dp(activity, 40)));
			}
			LinearLayout text = host.createColumn();
			text.setPadding(UiStyles.dp(activity, 8), 0, UiStyles.dp(activity, 4), 0);
			// An empty display name falls back to the handle.
			if (name.isEmpty())
			{
				name = handle;
			}
			text.addView(host.createText(name, 14, true));
			String detail;
			// Invites show revoked or expiry text; other kinds show "@handle" and the localized
			// relation, so handle "ann" with relation "pending" gives "@ann  " then the localized
			// "pending", and a relation of "none" is left out.
			if (kind == ListTab.INVITES)
			{
				if (revoked)
				{
					detail = ((MainActivity) backend.tertiary).localize("Revoked");
				}
				else
				{
					StringBuilder builder = new StringBuilder();
					StringFormatter.appendLocalized((MainActivity) backend.tertiary, "Expires", builder, " ");
					detail = builder.append(PeopleSearchDialog.formatTimestamp(item.expiresAt)).toString();
				}
			}
			else
			{
				detail = new StringBuilder().append(handle.isEmpty() ? "" : StringFormatter.concat("@", handle, "  "))
						.append("none".equals(relation) ? "" : ((MainActivity) backend.tertiary).localize(relation))
						.toString();
			}
			text.addView(host.createText(detail, 12, false));
			StringFormatter.addWeighted(0, -2, 1.0F, row, text);
			if (kind == ListTab.PEERS)
			{
				// Both flags give the combined text, else same company, else shared group.
				String reason = item.sharedGroup && sameCompany ? "Shared group and same company"
						: sameCompany ? "Same company" : "Shared group";
				text.addView(host.createText(((MainActivity) backend.tertiary).localize(reason), 12, false));
			}
			// Restricted kinds offer chat when accepted, review for an incoming pending request
			// and a contact request when neither accepted nor pending; an outgoing pending request
			// gets no button.
			if (JsonUtils.isRestricted(kind))
			{
				if ("accepted".equals(relation))
				{
					row.addView(host.createIconButton(R.drawable.ic_dw_compose, new ActionRunnable(host, item, 0),
							"Open chat"));
				}
				else if ("pending".equals(relation) && "incoming".equals(item.direction))
				{
					row.addView(host.createIconButton(R.drawable.ic_dw_mail, new ScreenTask(host, 2),
							"Review request"));
				}
				else if (!"accepted".equals(relation) && !"pending".equals(relation))
				{
					row.addView(host.createIconButton(R.drawable.ic_dw_add, new ActionRunnable(host, item, 1),
							"Request contact"));
				}
			}
			else if (kind == ListTab.GROUPS)
			{
				// Groups offer opening when joined and a join request only when the relation is
				// "none".
				if (item.joined)
				{
					row.addView(host.createIconButton(R.drawable.ic_dw_chats, new ActionRunnable(host, item, 2),
							"Open group"));
				}
				else if ("none".equals(relation))
				{
					row.addView(host.createIconButton(R.drawable.ic_dw_add, new ActionRunnable(host, item, 3),
							"Request to join"));
				}
			}
			else if (kind != ListTab.CONTACTS && kind != ListTab.REQUESTS)
			{
				// Kinds other than CONTACTS and REQUESTS reaching this branch get a revoke button
				// only while not revoked.
				if (!revoked)
				{
					row.addView(host.createIconButton(R.drawable.ic_dw_delete, new ActionRunnable(host, item, 6),
							"Revoke invitation"));
				}
			}
			else
			{
				// CONTACTS and REQUESTS rows get both approve and decline buttons.
				row.addView(host.createIconButton(R.drawable.ic_dw_check, new ActionRunnable(host, item, 4), "Approve"));
				row.addView(host.createIconButton(R.drawable.ic_dw_close, new ActionRunnable(host, item, 5), "Decline"));
			}
			list.addView(row);
		}
		host.loadMoreButton.setVisibility(state.canManage ? View.VISIBLE : View.GONE);
		TextView status = host.statusText;
		String message = "";
		// An empty list shows "No results." and a full one notes the 100 cap; otherwise no message
		// is shown.
		if (results.isEmpty())
		{
			message = "No results.";
		}
		else if (results.size() >= 100)
		{
			message = "Showing the first 100 results.";
		}
		status.setText(((MainActivity) backend.tertiary).localize(message));
	}
}
