/*
 * Deferred navigation task: kind 0 opens the professional directory with the argument profile, any
 * other kind opens the user's own profile, and both do nothing once the search screen is no longer
 * alive. host.context is cast to MainActivity without a check.
 */
package com.dw.communication;

public final class ProfileActionRunnable implements Runnable{
    public final int kind;
    public final PeopleSearchDialog screen;
    public final app.remote.BackendClient host;


    public ProfileActionRunnable(final PeopleSearchDialog screen, final app.remote.BackendClient host, final int kind) {
        this.kind = kind;
        this.screen = screen;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final PeopleSearchDialog screen = this.screen;
                final app.remote.BackendClient host = this.host;
                // The alive check stops a task that runs after the dialog has gone away from
                // navigating.
                if (screen.isAlive()) {
                    final MainActivity mainActivity2 = (MainActivity)host.context;
                    mainActivity2.openProfessionalDirectory("profile");
                    break;
                }
                break;
            }
            default:
                final PeopleSearchDialog screen2 = this.screen;
                final app.remote.BackendClient host2 = this.host;
                if (screen2.isAlive()) {
                    final MainActivity mainActivity = (MainActivity)host2.context;
                    mainActivity.openOwnProfile();
                    break;
                }
                break;
        }
    }
}
