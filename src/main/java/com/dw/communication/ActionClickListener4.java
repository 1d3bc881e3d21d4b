/*
 * Routes a view click to one screen action, where the kind chosen at construction decides both
 * which type the target is cast to and what the argument is cast to. Most branches first check
 * that the screen is still active, usable or attached, and many also that no request is in flight,
 * so a tap on a closed or busy screen does nothing. A branch either runs the passed Runnable,
 * updates screen fields and re-renders, or opens another screen through the host activity. The
 * target and argument must match the types the kind's branch expects, or its casts throw
 * ClassCastException.
 */
package com.dw.communication;

import android.view.View;

import org.json.JSONObject;

import app.remote.BackendClient;
import app.constraints.TaskRunnable;

// Dispatches a click to one of several screens, selected by kind.
public final class ActionClickListener4 implements View.OnClickListener {
	/**
	 * Picks the switch branch in onClick: 0 to 19 each have a branch, and every other value takes
	 * the default branch.
	 */
	public final int kind;
	/**
	 * The screen object the chosen branch casts and acts on.
	 */
	public final Object target;
	/**
	 * Per-kind payload, such as a Runnable, a JSON item, an option, a tab or a filter.
	 */
	public final Object argument;

	/**
	 * The mode argument comes last but is stored as kind, so callers pass target, argument, then
	 * mode.
	 */
	public ActionClickListener4(Object target, Object argument, int mode) {
		this.kind = mode;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void onClick(View view) {
		Object object = this.target;
		Object payload = this.argument;
		switch (this.kind) {
			case 0: {
				ConversationPanel panel = (ConversationPanel) object;
				Runnable action = (Runnable) payload;
				// The action runs only while the panel is active and its request lock is not
				// running, so taps during a request are dropped.
				if (panel.isActive() && !panel.requestLock.isRunning()) {
					action.run();
				}
				return;
			}
			case 1: {
				ApprovalDialog screen = (ApprovalDialog) object;
				JSONObject item = (JSONObject) payload;
				if (screen.canShow() && !screen.session.isActive()) {
					// optString yields an empty string when the item has no "id", so reloadForKey
					// can receive "".
					screen.reloadForKey(item.optString("id"));
				}
				return;
			}
			case 2: {
				ApprovalDialog screen = (ApprovalDialog) object;
				Runnable action = (Runnable) payload;
				if (screen.canShow() && !screen.session.isActive()) {
					action.run();
				}
				return;
			}
			case 3: {
				ItemPicker picker = (ItemPicker) object;
				JSONObject item = (JSONObject) payload;
				if (picker.isActive() && !picker.requestState.isBusy()) {
					// The fields are set before render, so render sees the chosen item, the
					// default value and step 3 with the list already hidden.
					picker.selectedItem = item;
					picker.currentValue = picker.defaults.value;
					picker.step = 3;
					picker.listView.setVisibility(View.GONE);
					picker.render();
				}
				return;
			}
			case 4: {
				ItemPicker picker = (ItemPicker) object;
				Runnable action = (Runnable) payload;
				if (picker.isActive() && !picker.requestState.isBusy()) {
					action.run();
				}
				return;
			}
			case 5: {
				ChoiceDialog choiceDialog = (ChoiceDialog) object;
				Runnable action = (Runnable) payload;
				if (choiceDialog.isActive()) {
					// The dialog is dismissed before the action runs, so the action works after
					// the dialog has closed.
					choiceDialog.dialog.dismiss();
					action.run();
				}
				return;
			}
			case 6: {
				ChoiceDialog choiceDialog = (ChoiceDialog) object;
				ChoiceOption option = (ChoiceOption) payload;
				if (choiceDialog.isActive()) {
					choiceDialog.dialog.dismiss();
					choiceDialog.onChoice.accept(option.value);
				}
				return;
			}
			case 7: {
				PrivateApprovalsDialog screen = (PrivateApprovalsDialog) object;
				String filter = (String) payload;
				if (screen.isUsable()) {
					// The new peer filter is stored first, and render then applies it.
					screen.peerFilter = filter;
					screen.render();
				}
				return;
			}
			case 8: {
				PrivateApprovalsDialog screen = (PrivateApprovalsDialog) object;
				JSONObject item = (JSONObject) payload;
				if (screen.isUsable()) {
					ActivityStateCheck2 host = screen.host;
					MainActivity activity = host.activity;
					// The approval opens only while the host is current, using the item's formId
					// and approvalId with the host session token.
					if (host.isCurrent()) {
						ApprovalDialog.openApprovalsById(activity, item.optString("formId"), item.optString("approvalId"), host.session.sessionToken, new ConditionSupplier2(host, 4), new StringTranslateFunction(activity));
					}
				}
				return;
			}
			case 9: {
				PrivateApprovalsDialog screen = (PrivateApprovalsDialog) object;
				Runnable action = (Runnable) payload;
				if (screen.isUsable()) {
					action.run();
				}
				return;
			}
			case 10: {
				ConversationPanel panel = (ConversationPanel) object;
				Runnable action = (Runnable) payload;
				if (panel.isActive() && !panel.requestLock.isRunning()) {
					action.run();
				}
				return;
			}
			case 11: {
				PeopleSearchDialog panel = (PeopleSearchDialog) object;
				ListTab scope = (ListTab) payload;
				if (panel.isAlive() && !panel.requestPending) {
					// A tab change drops the old page and results first. search() then decides
					// whether the new tab needs a query (it clears and sends nothing for a query
					// under two characters on tabs that need one).
					panel.currentTab = scope;
					panel.pageState.reset();
					panel.resultsList.removeAllViews();
					panel.loadMoreButton.setVisibility(View.GONE);
					panel.statusText.setText("");
					panel.updateTabs();
					panel.search(false);
				}
				return;
			}
			case 12: {
				PeopleSearchDialog panel = (PeopleSearchDialog) object;
				BackendClient client = (BackendClient) payload;
				if (panel.isAlive()) {
					// The activity is taken from the client's tertiary field, which this branch
					// requires to be a MainActivity.
					MainActivity activity = (MainActivity) client.tertiary;
					activity.handlePeopleAction();
				}
				return;
			}
			case 13: {
				QuestionView itemView = (QuestionView) object;
				JSONObject evidence = (JSONObject) payload;
				EmptyMarker host = itemView.parent;
				// The parent is null-checked before the cast to FormEvidenceAttacher, and the tap
				// is ignored while the view is busy.
				if (host != null && ((FormEvidenceAttacher) host).uploader.isOpen() && !itemView.busy) {
					FormEvidenceAttacher controller = (FormEvidenceAttacher) itemView.parent;
					if (controller.uploader.isOpen() && !controller.uploading) {
						// A view that already has files in filesByTarget gets a status message and
						// no new open.
						if (controller.filesByTarget.containsKey(itemView)) {
							itemView.setStatus("Retry or remove the selected files first.", false, true);
						} else {
							// uploading is set before the worker starts, so further taps are ignored
							// while it stays set.
							controller.uploading = true;
							itemView.setStatus("Opening...", true, false);
							// Opening runs on a named worker thread so the click returns at once;
							// the worker gets the controller, the evidence JSON and the view.
							new Thread(new TaskRunnable(7, controller, evidence, itemView, false), "dw-form-evidence-open").start();
						}
					}
				}
				return;
			}
			case 14: {
				QuestionView itemView = (QuestionView) object;
				Runnable action = (Runnable) payload;
				if (itemView.isAttachedToWindow()) {
					action.run();
				}
				return;
			}
			case 15: {
				ReportPanel panel = (ReportPanel) object;
				ReportEntry entry = (ReportEntry) payload;
				panel.select(entry.key);
				return;
			}
			case 16: {
				ReportPanel panel = (ReportPanel) object;
				Runnable action = (Runnable) payload;
				if (panel.isActive() && !panel.loading) {
					action.run();
				}
				return;
			}
			case 17: {
				TranscribeDialog dialog = (TranscribeDialog) object;
				TranscribeLauncher launcher = (TranscribeLauncher) payload;
				// The launcher runs before the dialog is dismissed.
				launcher.run();
				dialog.dialog.dismiss();
				return;
			}
			case 18: {
				FormController workView = (FormController) object;
				ServerRecord record = (ServerRecord) payload;
				if (workView.canLoad()) {
					BackendClient client = workView.session;
					String conversationId = record.groupId;
					JSONObject data = record.data;
					MainActivity activity = (MainActivity) client.tertiary;
					// The conversation is looked up first but is used only for items whose kind is
					// not "form".
					Conversation2 conversation = activity.findConversation(conversationId);
					if (((ActivityStateCheck) client.secondary).getAsBoolean()) {
						String itemKind = data.optString("kind");
						// For example, data {kind:"form", quiz:true, id:"abc"} calls
						// openForm("quiz", "vps:abc", false); with quiz false the first argument
						// is "form".
						if ("form".equals(itemKind)) {
							activity.openForm(data.optBoolean("quiz") ? "quiz" : "form", "vps:" + data.optString("id"), false);
						} else if (conversation != null) {
							activity.openConversationItem(conversation, data);
						}
					}
				}
				return;
			}
			case 19: {
				FormController workView = (FormController) object;
				BackendClient client = (BackendClient) payload;
				// Both the view's canLoad check and the client's secondary check must pass before
				// the activity handles the action.
				if (workView.canLoad() && ((ActivityStateCheck) client.secondary).getAsBoolean()) {
					((MainActivity) client.tertiary).handleWorkAction();
				}
				return;
			}
			// Any kind not listed above is handled as a FormController filter change.
			default: {
				FormController workView = (FormController) object;
				WorkFilter filter = (WorkFilter) payload;
				if (workView.canLoad()) {
					// The filter is stored before load(true), so the load uses the new filter.
					workView.filter = filter;
					workView.load(true);
				}
				return;
			}
		}
	}
}
