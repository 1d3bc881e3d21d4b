package com.dw.communication;

/**
 * The signed-in account as AccountStore keeps it: who the user is, the backend token pair and the
 * profile fields shown on the account screen. Immutable; a changed profile is a new Session.
 */
public final class Session {
    public final String email;
    public final String displayName;
    public final boolean admin;
    public final String objectId;
    public final String sessionToken;
    public final boolean remote;
    public final String phone;
    public final String avatarUrl;
    public final String avatarFileName;
    public final String avatarLocalPath;
    public final String language;
    public final String backendProvider;
    public final String refreshToken;
    public final String nickname;
    public final String region;
    public final String area;
    public final boolean discoverable;
    public final boolean contactMatchable;
    /**
     * A session counts as signed in while it holds a non-blank backend token.
     */
    public final boolean signedIn;
    /**
     * Signed in to the company service: a signed-in remote session that the Supabase backend issued,
     * whether or not the account belongs to a company yet (organizationId).
     */
    public final boolean companyAccount;
    /**
     * The company the account acts for, with its roles, access level and settings. The auth
     * answers carry the company's id (app_metadata.organization_id), empty for none; a refresh that
     * changes them redraws the company screens.
     */
    public String organizationId = "";
    public final String organizationName = "";
    public final String roles = "";
    public final int accessLevel = 0;
    public final String settings = "";

    public Session(String email, String displayName, boolean admin, String objectId, String sessionToken,
                   boolean remote, String phone, String avatarUrl, String avatarFileName,
                   String avatarLocalPath, String language, String backendProvider, String refreshToken,
                   String nickname, String region, String area, boolean discoverable,
                   boolean contactMatchable) {
        this.email = email;
        this.displayName = displayName;
        this.admin = admin;
        this.objectId = objectId;
        this.sessionToken = sessionToken;
        this.remote = remote;
        this.phone = phone;
        this.avatarUrl = avatarUrl;
        this.avatarFileName = avatarFileName;
        this.avatarLocalPath = avatarLocalPath;
        this.language = language;
        this.backendProvider = backendProvider;
        this.refreshToken = refreshToken;
        this.nickname = nickname;
        this.region = region;
        this.area = area;
        this.discoverable = discoverable;
        this.contactMatchable = contactMatchable;
        this.signedIn = sessionToken != null && !sessionToken.trim().isEmpty();
        this.companyAccount = signedIn && remote && "supabase".equals(backendProvider);
    }

    public boolean hasCompanyService() {
        return companyAccount;
    }

    /**
     * A fresh sign-in from a backend: remote, with no region or area yet, hidden from discovery and
     * matchable by contacts, the same defaults loadSession uses for missing keys.
     */
    public Session(String email, String displayName, boolean admin, String objectId, String sessionToken,
                   String phone, String avatarUrl, String avatarFileName, String avatarLocalPath,
                   String language, String backendProvider, String refreshToken, String nickname) {
        this(email, displayName, admin, objectId, sessionToken, true, phone, avatarUrl, avatarFileName,
                avatarLocalPath, language, backendProvider, refreshToken, nickname, "", "", false, true);
    }
}
