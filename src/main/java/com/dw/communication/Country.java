package com.dw.communication;

/** One phone region: its region code, display name and dialing code. */
public final class Country {
    public final String code;
    public final String name;
    public final String dialingCode;

    public Country(String code, String name, String dialingCode) {
        this.code = code;
        this.name = name;
        this.dialingCode = dialingCode;
    }

    /** The phone's default region (PhoneRegions.defaultRegionCode) sorts first, every other after it. */
    public int sortPriority() {
        return code.equals(PhoneRegions.defaultRegionCode()) ? 0 : 1;
    }

    public String displayName() {
        return name;
    }

    public String regionCode() {
        return code;
    }
}
