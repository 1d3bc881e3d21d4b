/*
 * Runnable that performs one action on a PeopleSearchDialog, chosen by mode. It can rerun the
 * search, call isAlive, switch to the contacts or people tab and search, or send a group request
 * with the dialog's invite code.
 */
package com.dw.communication;

public final class ScreenTask implements Runnable {
    public final int mode;
    public final PeopleSearchDialog screen;

    public ScreenTask(PeopleSearchDialog screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                screen.search(true);
                return;
            case 1:
                PeopleSearchDialog alive = screen;
                alive.isAlive();
                return;
            case 2:
                PeopleSearchDialog contacts = screen;
                contacts.currentTab = ListTab.CONTACTS;
                contacts.updateTabs();
                contacts.search(false);
                return;
            case 3:
                PeopleSearchDialog invite = screen;
                // The invite code is sent in the request as its token field.
                invite.request("group_request",
                        PeopleSearchDialog.jsonOf(new Object[] {"token", invite.inviteCode}),
                        new DiscoveryResponseHandler(invite, 6));
                return;
            default:
                PeopleSearchDialog people = screen;
                // Only this path checks isAlive before using the dialog; the other modes call into
                // it directly.
                if (people.isAlive()) {
                    people.currentTab = ListTab.PEOPLE;
                    people.search(false);
                    people.searchInput.requestFocus();
                }
        }
    }
}
