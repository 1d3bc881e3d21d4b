package mlops;

import java.util.concurrent.Callable;

import mlcommon.ManagedResource;

/** One translation of the input text by a model resource; kind 1 translates. */
public final class TranslateOperation implements Callable<String> {

    public final ManagedResource resource;
    public final String input;
    public final int kind;

    public TranslateOperation(ManagedResource resource, String input, int kind) {
        this.resource = resource;
        this.input = input;
        this.kind = kind;
    }

    @Override
    public String call() throws Exception {
        return resource.translate(input);
    }
}
