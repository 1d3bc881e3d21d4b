// Stand-in for a Play services API connection (obfuscated f2.i_2). Google Play services are not on
// this device, so connecting (a) ends at once with SERVICE_MISSING (code 1) for the listener.
package f2;

import g2.b_2;

public final class i_2 {
    public final e2.c b;
    public final b_2 listener;
    public d2.a_2 result;

    public i_2(e2.c client, b_2 listener) {
        this.b = client;
        this.listener = listener;
    }

    /** Connects: fails, there is no Play services to connect to. */
    public final void a() {
        l(new d2.a_2(1, null, "Google Play services are not available."));
    }

    /** Records how the connection ended and tells the listener. */
    public final void l(d2.a_2 connectionResult) {
        result = connectionResult;
        if (listener != null) {
            listener.a(connectionResult);
        }
    }
}
