package com.dw.communication;

/** Holds an id and three text fields truncated for preview. */
public final class ActionItem3 {
    public final String id;
    public final String firstName;
    public final String lastName;
    public final String phone;

    public ActionItem3(String id, String firstName, String lastName, String phone) {
        // The id is kept as given. Only the three text fields are truncated.
        this.id = id;
        this.firstName = AppPrefs.truncatePreview(firstName);
        this.lastName = AppPrefs.truncatePreview(lastName);
        this.phone = AppPrefs.truncatePreview(phone);
    }
}
