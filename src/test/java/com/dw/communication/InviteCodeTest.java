package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class InviteCodeTest {
    @Test
    public void invitationLinksGiveTheirNormalisedCode() {
        assertEquals("ABCD2345", InviteCode.parseLink("eagle://contact/invite?code=ab-cd-2345").code);
        assertEquals("WXYZ6789", InviteCode.parseLink("https://invites.example/invite/wxyz6789").code);
    }

    @Test
    public void foreignHostsAndCodesWithZeroOrOneAreRefused() {
        assertNull(InviteCode.parseLink("https://other.example/invite/ABCD2345"));
        assertNull(InviteCode.parseLink("eagle://contact/invite?code=ABCD0001"));
    }
}
