package descriptors;

import app.installs.InstallationManager;

import kotlin.jvm.functions.Function1;

/**
 * The lookups of a module's classes (InstallationManager with its StorageProvider and ModuleInfo):
 * kind 0 answers the module that holds a package, kind 1 the class of a {@link ClassRequest}.
 */
public final class ClassLookupFunction implements Function1 {

    public final InstallationManager owner;
    public final int kind;

    public ClassLookupFunction(InstallationManager owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object argument) {
        ModuleInfo module = (ModuleInfo) owner.source;
        if (kind == 0) {
            return module;
        }
        ClassRequest request = (ClassRequest) argument;
        return new ClassInfo(module, request.classId, request.typeParameterCounts);
    }
}
