/*
 * Encrypts and decrypts a message payload made of a body, a translation and a formatting array,
 * using a password. Encryption derives an AES-256 key with PBKDF2-HMAC-SHA256 from a fresh random
 * salt and seals the payload JSON with AES-GCM under a fresh 12-byte IV. It then wraps the
 * parameters and ciphertext in a JSON envelope that is Base64-encoded behind a fixed prefix.
 * Decryption reverses these steps with the iteration count, salt and IV read from the envelope,
 * and both directions derive keys through deriveKey.
 */
package com.dw.communication;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PayloadCrypto {

    /**
     * One shared SecureRandom supplies every salt and IV, so no two encryptions reuse the same
     * pair in practice.
     */
    public static final SecureRandom random = new SecureRandom();

    public static String encryptPayload(String body, String translation, String formatting, String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        // The iteration count used here is also written to the envelope, so decryption reads it
        // back instead of assuming it.
        SecretKeySpec key = deriveKey(120000, password, salt);
        JSONObject payload = new JSONObject();
        // A null body or translation is stored as an empty string, so decryption always finds both
        // fields.
        payload.put("body", body != null ? body : "");
        payload.put("translation", translation != null ? translation : "");
        // Formatting must parse as a JSON array; null becomes "[]", and any parse failure falls
        // back to an empty array instead of aborting the encryption.
        try {
            if (formatting == null) {
                formatting = "[]";
            }
            payload.put("formatting", new JSONArray(formatting));
        } catch (Exception e) {
            payload.put("formatting", new JSONArray());
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 1 is Cipher.ENCRYPT_MODE; with a 128-bit tag, GCM appends the 16-byte tag to the
        // ciphertext, so cipherText holds both.
        cipher.init(1, key, new GCMParameterSpec(128, iv));
        byte[] cipherText = cipher.doFinal(payload.toString().getBytes(StandardCharsets.UTF_8));
        JSONObject envelope = new JSONObject();
        envelope.put("v", 1);
        envelope.put("alg", "AES-256-GCM");
        envelope.put("kdf", "PBKDF2-HMAC-SHA256");
        envelope.put("iter", 120000);
        // Flag 2 is Base64.NO_WRAP, which keeps each encoded value free of line breaks.
        envelope.put("salt", Base64.encodeToString(salt, 2));
        envelope.put("iv", Base64.encodeToString(iv, 2));
        envelope.put("cipher", Base64.encodeToString(cipherText, 2));
        String string = envelope.toString();
        Charset charset = StandardCharsets.UTF_8;
        // The envelope is Base64-encoded again, so the result is a single printable token after
        // the prefix.
        return "DWENC1:" + Base64.encodeToString(string.getBytes(charset), 2);
    }

    public static ContactInfo decryptPayload(String encoded, String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Input without the prefix is rejected before any decoding; substring(7) drops exactly the
        // 7-character prefix.
        if (encoded == null || !encoded.startsWith("DWENC1:")) {
            throw new IllegalArgumentException("Payload is not encrypted.");
        }
        JSONObject envelope = new JSONObject(new String(Base64.decode(encoded.substring(7), 2), StandardCharsets.UTF_8));
        // A missing iter falls back to 120000, the count encryption writes.
        int iterations = envelope.optInt("iter", 120000);
        byte[] salt = Base64.decode(envelope.getString("salt"), 2);
        byte[] iv = Base64.decode(envelope.getString("iv"), 2);
        byte[] cipherText = Base64.decode(envelope.getString("cipher"), 2);
        SecretKeySpec key = deriveKey(iterations, password, salt);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 2 is Cipher.DECRYPT_MODE; a wrong password or altered data fails tag verification
        // in doFinal, which throws AEADBadTagException, a subclass of BadPaddingException.
        cipher.init(2, key, new GCMParameterSpec(128, iv));
        JSONObject payload = new JSONObject(new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8));
        JSONArray formatting = payload.optJSONArray("formatting");
        // The formatting array is serialized back to a string, with "[]" when it is absent;
        // missing body or translation come back as empty strings from optString.
        return new ContactInfo(0, payload.optString("body"), payload.optString("translation"), formatting == null ? "[]" : formatting.toString());
    }

    public static SecretKeySpec deriveKey(int iterations, String password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        char[] charArray;
        // A null password derives a key from an empty character array instead of throwing.
        if (password == null) {
            charArray = new char[0];
        } else {
            charArray = password.toCharArray();
        }
        // Asking for 256 bits gives a 32-byte key, which selects AES-256.
        return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(charArray, salt, iterations, 256)).getEncoded(), "AES");
    }
}
