package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import javax.crypto.AEADBadTagException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayloadCryptoTest {
    @Test
    public void anEncryptedMessageOpensWithItsPasswordOnly() throws Exception {
        String sealed = PayloadCrypto.encryptPayload("Namaste", "Hello", "not json", "secret");
        assertNotEquals(sealed, PayloadCrypto.encryptPayload("Namaste", "Hello", "not json", "secret"));

        ContactInfo opened = PayloadCrypto.decryptPayload(sealed, "secret");
        assertEquals("Namaste", opened.displayName);
        assertEquals("Hello", opened.lookupKey);
        assertEquals("[]", opened.details);

        assertThrows(AEADBadTagException.class, () -> PayloadCrypto.decryptPayload(sealed, "guess"));
        assertThrows(IllegalArgumentException.class, () -> PayloadCrypto.decryptPayload("plain text", "secret"));
    }
}
