// Stand-in for Play Core's install state listener (InstallStateUpdatedListener): told each new
// state of an in-app update install. The stand-in UpdateManager never reports one.
package updates;

public interface InstallStateObserver {

    void onStateChanged(Object state);
}
