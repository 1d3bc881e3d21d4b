package internal;

import android.os.IInterface;

/** The asset pack service as bound over its binder. */
public interface RemoteService extends IInterface {
}
