package com.dw.communication;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Helpers for the text of shared messages. */
public abstract class MessageUtils {

    /**
     * The installer link with the invite code added as its "invite" parameter, which InviteCode
     * reads back; an empty code leaves the link unchanged.
     */
    public static String buildInviteLink(String installerLink, String code) {
        if (code == null || code.isEmpty()) {
            return installerLink;
        }
        String separator = installerLink.indexOf('?') >= 0 ? "&" : "?";
        return installerLink + separator + "invite=" + URLEncoder.encode(code, StandardCharsets.UTF_8);
    }
}
