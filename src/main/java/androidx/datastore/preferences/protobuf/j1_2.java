package androidx.datastore.preferences.protobuf;

/**
 * A log event type that the proofreading event encoders register; its fields are the ones its
 * encoder writes.
 */
public final class j1_2 {
}
