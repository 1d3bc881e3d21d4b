package com.dw.communication;

/** A user account known on this phone, as AccountStore saves it. */
public final class Contact {
    public final String objectId;
    public final String email;
    public final String displayName;
    public final String language;
    public final String region;
    public final String phone;
    public final String avatarUrl;
    public final String avatarFileName;
    public final String nickname;
    public final boolean admin;
    public boolean active;

    public Contact(String objectId, String email, String displayName, String language, String region, String phone,
                   String avatarUrl, String avatarFileName, String nickname, boolean admin, boolean active) {
        this.objectId = objectId;
        this.email = email;
        this.displayName = displayName;
        this.language = language;
        this.region = region;
        this.phone = phone;
        this.avatarUrl = avatarUrl;
        this.avatarFileName = avatarFileName;
        this.nickname = nickname;
        this.admin = admin;
        this.active = active;
    }
}
