// Stand-in for the Firebase app (obfuscated p3.f_2; Firebase is not to be had here): its context (a)
// and the lazy provider (g) of its data-collection setting, the members the files read.
package p3;

import android.content.Context;

import java.util.Objects;

import provider.InstanceProvider;

public final class f_2 {
    public final Context a;
    public final InstanceProvider g;

    public f_2(Context context, InstanceProvider dataCollectionConfig) {
        this.a = context;
        this.g = dataCollectionConfig;
    }

    /** Checks that the app can be used: it needs its context. */
    public void a() {
        Objects.requireNonNull(a, "The Firebase app has no context.");
    }
}
