package net;

/** What a finished HTTP request answered, kept with a progress message. */
public final class ResponseInfo {
}
