package messaging;

import android.content.Context;

import settings.Mode;
import settings.Setting;

import tasks.Dispatcher;

/**
 * The messaging client's channel to the Play services messaging service. That service is not
 * available here: the client is built, and nothing is sent through it.
 */
public final class RpcClient {

    /** Runs callbacks directly on the thread that completes the call. */
    public static final Dispatcher DEFAULT_DISPATCHER = Runnable::run;

    public final Context context;
    public final Dispatcher dispatcher;
    public final Setting setting;
    public final Mode mode;

    public RpcClient(Context context, Dispatcher dispatcher, Setting setting, Mode mode) {
        this.context = context;
        this.dispatcher = dispatcher;
        this.setting = setting;
        this.mode = mode;
    }
}
