package com.dw.communication;

/** {@link BooleanCallback} bridge: forwards every delivered value to a {@link ResultPoster}. */
public final class ConsumerAdapter implements BooleanCallback {
    public final ResultPoster delegate;

    /**
     * The delegate is fixed at construction, and a null delegate fails on the first result.
     */
    public ConsumerAdapter(ResultPoster d) { delegate = d; }

    @Override
    public final void onResult(boolean ready) {
        delegate.accept(ready);
    }
}
