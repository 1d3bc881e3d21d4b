/*
 * Routes the result of a discovery request back into a PeopleSearchDialog, picking its behavior
 * from the kind fixed at construction. Kinds 1 to 4 only rerun the dialog's search. Kind 0 applies
 * the response and reruns the search for admins, and kind 6 closes the dialog and resolves the
 * pending invite. Kind 5 renders a group card, kind 7 renders a person card, and any other kind
 * validates an invite and shows its join link as a QR code in a dialog. The rendering branches
 * write into the dialog's resultsList and statusText, and they get MainActivity from host.tertiary
 * for avatars, localized text and the QR bitmap.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.function.Consumer;

import org.json.JSONObject;

import app.remote.BackendClient;
import util.StringFormatter;

/**
 * Handles discovery callbacks for a PeopleSearchDialog. Each branch casts the result to the type it
 * expects, so a mismatched kind throws ClassCastException.
 */
public final class DiscoveryResponseHandler implements Consumer {
    /**
     * Set by the creator; it selects the branch in accept and never changes.
     */
    public final int kind;
    /**
     * Dialog whose views and fields each branch reads or updates.
     */
    public final PeopleSearchDialog screen;

    public DiscoveryResponseHandler(PeopleSearchDialog screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void accept(Object result) {
        switch (kind) {
            // Kind 0 hands the response to applyDiscoveryResponse first, so the search that
            // follows for admins runs with that state applied; non-admins get no refresh.
            case 0: {
                PeopleSearchDialog picker = screen;
                JSONObject response = (JSONObject) result;
                picker.applyDiscoveryResponse(response);
                if (picker.isAdmin) {
                    picker.search(false);
                    return;
                }
                return;
            }
            // Kinds 1 through 4 ignore the result and only refresh the search.
            case 1: {
                PeopleSearchDialog picker = screen;
                picker.search(false);
                return;
            }
            case 2: {
                PeopleSearchDialog picker = screen;
                picker.search(false);
                return;
            }
            case 3: {
                PeopleSearchDialog picker = screen;
                picker.search(false);
                return;
            }
            case 4: {
                PeopleSearchDialog picker = screen;
                picker.search(false);
                return;
            }
            case 5: {
                PeopleSearchDialog picker = screen;
                JSONObject json = (JSONObject) result;
                MainActivity activity = picker.activity;
                BackendClient store = picker.host;
                ViewGroup list = picker.resultsList;
                // Kind 5 builds the group entry from the response's "group" object and runs its
                // checks on the "invite" object; a missing invite throws before resultsList is
                // touched.
                ContactRecord entry = new ContactRecord(ListTab.GROUPS, json.optJSONObject("group"));
                // A joined group counts as fully processed: it gets the member message and an Open
                // group button whatever its status.
                boolean fullyProcessed = entry.joined;
                String name = entry.displayName;
                String statusName = entry.status;
                // The type is fixed to INVITES, so each isInviteKind or isStatusAware test below
                // has the same outcome on every call of this branch.
                ListTab lookupType = ListTab.INVITES;
                JSONObject item = json.optJSONObject("invite");
                if (item == null) {
                    throw new IllegalArgumentException("Invalid discovery response.");
                }
                // Depending on isInviteKind, fields are read from the invite itself or from its
                // nested profile object.
                JSONObject source = JsonUtils.isInviteKind(lookupType) ? item : item.optJSONObject("profile");
                JsonUtils.normalizeId(JsonUtils.isInviteKind(lookupType) ? "profileId" : "inviteId", item);
                if (source != null) {
                    JsonUtils.normalizeId("profileId", source);
                }
                JsonUtils.normalizeFields(item);
                if (source != null) JsonUtils.optStringLimited(source, "displayName", 160);
                if (source != null) JsonUtils.optStringLimited(source, "nickname", 80);
                JsonUtils.optStringLimited(source, "avatarUrl", 2048).startsWith("https://");
                String itemStatus = JsonUtils.optStringLimited(item, JsonUtils.isInviteKind(lookupType) ? "contactStatus" : "status", 20);
                JsonUtils.optStringLimited(item, JsonUtils.isInviteKind(lookupType) ? "contactDirection" : "direction", 16);
                JsonUtils.optBooleanField("sharedGroup", item);
                JsonUtils.optBooleanField("sameCompany", item);
                // An invite whose status reads blocked aborts with a user-facing message, but only
                // when isStatusAware holds for the invite type.
                if (JsonUtils.isStatusAware(lookupType) && "blocked".equals(itemStatus)) {
                    throw new IllegalArgumentException("This person is unavailable.");
                }
                boolean joined = JsonUtils.optBooleanField("joined", item);
                if (joined) JsonUtils.optBooleanField("canReview", item);
                JsonUtils.optBooleanField("discoverable", item);
                JsonUtils.optBooleanField("revoked", item);
                String expiresIso = JsonUtils.optStringLimited(item, "expiresAt", 60);
                // Parsed only to validate: a value that is not an ISO-8601 instant makes
                // Instant.parse throw, so nothing below runs.
                java.time.Instant.parse(expiresIso);
                // Old results are cleared only after every check has passed, so a rejected
                // response leaves the previous list on screen.
                list.removeAllViews();
                MainActivity main = (MainActivity) store.tertiary;
                FrameLayout av = main.createAvatarView(40, name, "", entry.avatarUrl);
                // The avatar is a fixed 40 by 40 dp square, matching the size passed to
                // createAvatarView.
                LinearLayout.LayoutParams avLp = new LinearLayout.LayoutParams(UiStyles.dp(activity, 40), UiStyles.dp(activity, 40));
                list.addView(av, avLp);
                list.addView(picker.createText(name, 17, true));
                list.addView(picker.createText(main.localize("Expires") + " " + PeopleSearchDialog.formatTimestamp(expiresIso), 12, false));
                // Precedence is joined, then pending, then rejected, then the approval hint; for
                // example, joined false with status "rejected" shows Request declined.
                String statusMsg = main.localize(fullyProcessed ? "Already a member." : "pending".equals(statusName) ? "Waiting for group approval." : "rejected".equals(statusName) ? "Request declined." : "Group administrators approve join requests.");
                picker.statusText.setText(statusMsg);
                // Only two cases get a button: joined opens the group (action 10) and status
                // "none" offers a join request (task 3); pending and rejected show text only.
                if (fullyProcessed) {
                    list.addView(picker.createButton("Open group", new ActionRunnable(picker, entry, 10)));
                } else if ("none".equals(statusName)) {
                    list.addView(picker.createButton("Request to join", new ScreenTask(picker, 3)));
                }
                return;
            }
            // closeAction runs before resolveInvite, so the invite is resolved only after the
            // close action has finished.
            case 6: {
                PeopleSearchDialog picker = screen;
                picker.closeAction.run();
                picker.resolveInvite();
                return;
            }
            case 7: {
                PeopleSearchDialog picker = screen;
                JSONObject json = (JSONObject) result;
                // Kind 7 renders a single person from the response's "person" object, replacing
                // whatever the list held.
                ContactRecord entry = new ContactRecord(ListTab.PEOPLE, json.optJSONObject("person"));
                String statusName = entry.status;
                ViewGroup list = picker.resultsList;
                list.removeAllViews();
                String name = entry.displayName;
                String avatarUrl = entry.avatarUrl;
                FrameLayout av = ((MainActivity) picker.host.tertiary).createAvatarView(40, name, "", avatarUrl);
                LinearLayout.LayoutParams avLp = new LinearLayout.LayoutParams(UiStyles.dp(picker.activity, 40), UiStyles.dp(picker.activity, 40));
                list.addView(av, avLp);
                list.addView(picker.createText(name, 17, true));
                String nickname = entry.nickname;
                // The nickname line appears only when the nickname is non-empty.
                if (!nickname.isEmpty()) {
                    list.addView(picker.createText(nickname, 13, false));
                }
                // Status decides both message and button: accepted gets Open chat (action 11),
                // pending gets no button, and any other status gets Send invitation (action 12).
                boolean accepted = "accepted".equals(statusName);
                boolean pending = "pending".equals(statusName);
                String statusMsg = accepted ? "Contact connected." : pending ? "Invitation pending." : "They must accept your invitation before you connect.";
                picker.statusText.setText(((MainActivity) picker.host.tertiary).localize(statusMsg));
                if (accepted) {
                    list.addView(picker.createButton("Open chat", new ActionRunnable(picker, entry, 11)));
                } else if (!pending) {
                    list.addView(picker.createButton("Send invitation", new ActionRunnable(picker, entry, 12)));
                }
                return;
            }
            default: {
                PeopleSearchDialog picker = screen;
                JSONObject json = (JSONObject) result;
                // Any other kind treats the result as a group invite; its token is limited to 65
                // characters and must pass PrefixedLogger.isHexKey before it is shown.
                String itemToken = JsonUtils.optStringLimited(json, "token", 65);
                ListTab resetType = ListTab.INVITES;
                JSONObject item = json.optJSONObject("invite");
                if (item == null) {
                    throw new IllegalArgumentException("Invalid discovery response.");
                }
                JSONObject source = JsonUtils.isInviteKind(resetType) ? item : item.optJSONObject("profile");
                JsonUtils.normalizeId(JsonUtils.isInviteKind(resetType) ? "profileId" : "inviteId", item);
                if (source != null) {
                    JsonUtils.normalizeId("profileId", source);
                }
                JsonUtils.normalizeFields(item);
                if (source != null) JsonUtils.optStringLimited(source, "displayName", 160);
                if (source != null) JsonUtils.optStringLimited(source, "nickname", 80);
                JsonUtils.optStringLimited(source, "avatarUrl", 2048).startsWith("https://");
                String itemStatus = JsonUtils.optStringLimited(item, JsonUtils.isInviteKind(resetType) ? "contactStatus" : "status", 20);
                JsonUtils.optStringLimited(item, JsonUtils.isInviteKind(resetType) ? "contactDirection" : "direction", 16);
                JsonUtils.optBooleanField("sharedGroup", item);
                JsonUtils.optBooleanField("sameCompany", item);
                if (JsonUtils.isStatusAware(resetType) && "blocked".equals(itemStatus)) {
                    throw new IllegalArgumentException("This person is unavailable.");
                }
                boolean joined = JsonUtils.optBooleanField("joined", item);
                if (joined) JsonUtils.optBooleanField("canReview", item);
                JsonUtils.optBooleanField("discoverable", item);
                // Unlike kind 5, this branch keeps the revoked flag, and it can block the QR.
                boolean revoked = JsonUtils.optBooleanField("revoked", item);
                String expires = JsonUtils.optStringLimited(item, "expiresAt", 60);
                java.time.Instant.parse(expires);
                // The invite is unavailable in three cases: a token that fails isHexKey, a revoked
                // invite, or an expiry not strictly after now. Because isAfter is strict, an
                // expiresAt equal to the current instant already counts as expired.
                if (!PrefixedLogger.isHexKey(itemToken) || revoked || !java.time.Instant.parse(expires).isAfter(java.time.Instant.now())) {
                    picker.statusText.setText(((MainActivity) picker.host.tertiary).localize("This invitation is no longer available."));
                } else {
                    // Repeats the token guard right before the token is joined into the link.
                    if (!PrefixedLogger.isHexKey(itemToken)) {
                        throw new IllegalArgumentException("Invalid group invitation.");
                    }
                    String link = StringFormatter.concat("https://app.example/join/", itemToken);
                    // Any exception while building the QR dialog, including one from
                    // buildQrBitmap, becomes a status message instead of leaving accept.
                    try {
                        LinearLayout box = picker.createColumn();
                        box.setPadding(UiStyles.dp(picker.activity, 12), 0, UiStyles.dp(picker.activity, 12), UiStyles.dp(picker.activity, 8));
                        ImageView image = new ImageView(picker.activity);
                        MainActivity main = (MainActivity) picker.host.tertiary;
                        image.setImageBitmap(main.buildQrBitmap(link));
                        image.setAdjustViewBounds(true);
                        image.setContentDescription(main.localize("Group invitation QR"));
                        // Width -1 is MATCH_PARENT; the image height is fixed at 240 dp with
                        // adjustViewBounds set.
                        box.addView(image, new LinearLayout.LayoutParams(-1, UiStyles.dp(picker.activity, 240)));
                        box.addView(picker.createText(main.localize("Expires") + " " + PeopleSearchDialog.formatTimestamp(expires), 12, false));
                        // Done only dismisses, while Share hands the link to
                        // DialogActionClickListener with action 1; the dialog is kept in
                        // alertDialog.
                        picker.alertDialog = new AlertDialog.Builder(picker.activity).setTitle(main.localize("Group invitation QR")).setView(box).setPositiveButton(main.localize("Done"), null).setNeutralButton(main.localize("Share"), new DialogActionClickListener(picker, link, 1)).create();
                        picker.alertDialog.show();
                        if (picker.alertDialog.getWindow() != null) {
                            // 8192 is WindowManager.LayoutParams.FLAG_SECURE, which keeps the QR
                            // window out of screenshots and non-secure displays; the null check
                            // covers a dialog with no window.
                            picker.alertDialog.getWindow().addFlags(8192);
                        }
                    } catch (Exception error) {
                        picker.statusText.setText(((MainActivity) picker.host.tertiary).localize("The QR could not be created."));
                    }
                }
                // This is reached whether the QR was shown, refused as unavailable or failed to
                // build, but not after a thrown validation error. It clears the invite, returns to
                // the INVITES tab, redraws the tabs and reruns the search.
                picker.invite = null;
                picker.currentTab = resetType;
                picker.updateTabs();
                picker.search(false);
                return;
            }
        }
    }
}
