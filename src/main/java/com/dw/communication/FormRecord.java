/*
 * Holds a form's label, url and name, set once, together with the UpdateSessionState that owns it.
 */
package com.dw.communication;

public final class FormRecord {
    public final String label;
    public final String url;
    public final String name;
    public final UpdateSessionState owner;

    public FormRecord(String label, String url, String name, UpdateSessionState owner) {
        this.label = label;
        this.url = url;
        this.name = name;
        this.owner = owner;
    }
}
