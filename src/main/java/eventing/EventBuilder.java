package eventing;

import replies.ModelType;
import replies.ReplyEngine;

/** The record of a smart-reply event being built: its name (kind), the model type, options and usage info. */
public final class EventBuilder {

    public Object kind;
    public Object info;
    public ModelType modelType;
    public ReplyEngine options;
}
