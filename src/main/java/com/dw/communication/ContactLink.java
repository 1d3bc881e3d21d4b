package com.dw.communication;

import java.net.URI;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;

public final class ContactLink {
    public final String email;
    public final String id;
    public final String name;
    public final String nickname;

    /**
     * Mode 1 takes its last two arguments as nickname then name, while every other mode takes them
     * as name then nickname.
     */
    public ContactLink(int i, String str, String str2, String str3, String str4) {
        switch (i) {
            case 1:
                // Values are stored exactly as given
                this.id = str;
                this.email = str2;
                this.nickname = str3;
                this.name = str4;
                return;
            default:
                this.id = trimOrEmpty(str);
                // Locale.US keeps the lowercasing independent of the device's locale.
                this.email = trimOrEmpty(str2).toLowerCase(Locale.US);
                this.name = trimOrEmpty(str3);
                this.nickname = CommunicatorUtils.normalizeHandle(str4);
                return;
        }
    }

    public static String trimOrEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    public static ContactLink parseContactUri(String str) {
        // URI.create throws IllegalArgumentException on bad syntax; that is caught below and null
        // is returned.
        try {
            URI create = URI.create(str == null ? "" : str.trim());
            if ("eagle".equalsIgnoreCase(create.getScheme()) && "contact".equalsIgnoreCase(create.getHost())) {
                LinkedHashMap parseQueryParams = parseQueryParams(create.getRawQuery());
                ContactLink contactLink = new ContactLink(0, (String) parseQueryParams.get("id"), (String) parseQueryParams.get("email"), (String) parseQueryParams.get("name"), (String) parseQueryParams.get("nickname"));
                String str2 = contactLink.email;
                return contactLink.id.isEmpty() ? (str2.isEmpty() || !str2.contains("@")) ? null : contactLink : contactLink;
            }
        } catch (RuntimeException e) {
        }
        return null;
    }

    public static LinkedHashMap parseQueryParams(String str) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        if (str != null && !str.isEmpty()) {
            // Each pair is split at its first separator. A pair without one maps its key to "",
            // and a part that fails to decode stays raw. Empty keys are skipped, and a repeated
            // key keeps its first position but takes the last value.
            for (String str2 : str.split("&")) {
                int indexOf = str2.indexOf(61);
                String substring = indexOf < 0 ? str2 : str2.substring(0, indexOf);
                try {
                    substring = URLDecoder.decode(substring, "UTF-8");
                } catch (Exception e) {
                }
                String substring2;
                if (indexOf < 0) {
                    substring2 = "";
                } else {
                    substring2 = str2.substring(indexOf + 1);
                    try {
                        substring2 = URLDecoder.decode(substring2, "UTF-8");
                    } catch (Exception e2) {
                    }
                }
                if (!substring.isEmpty()) {
                    linkedHashMap.put(substring, substring2);
                }
            }
        }
        return linkedHashMap;
    }
}
