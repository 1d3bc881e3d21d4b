package reflection;

import app.installs.InstallationManager;

import binary.ArgumentVisitor;

import com.google.android.gms.internal.mlkit_genai_proofreading.nk;

import java.util.ArrayList;

/** The argument visitor of one nested annotation; its arguments go to the list it shares with the loader. */
public final class ChatKey implements ArgumentVisitor {

    public nk argumentVisitor;
    public InstallationManager owner;
    public ArrayList arguments;
    public nk delegate;
}
