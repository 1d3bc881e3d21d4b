package com.dw.communication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.remote.BackendClient;

public abstract class IdentityCodec {

    private static final int NEARBY_PROTOCOL = 1;

    private static final int MAX_NAME_BYTES = 80;

    private static final int MAX_KEY_BYTES = 512;

    private static final int MAX_SIGNATURE_BYTES = 80;

    private static final int MAX_NONCE_BYTES = 32;

    private static final int MAX_MESSAGE_BYTES = 4096;

    private static final int MAX_CIPHER_BYTES = MAX_MESSAGE_BYTES + 64;

    private static final long MAX_PACKET_SKEW_MS = 10 * 60 * 1000L;

    public static final SecureRandom RANDOM = new SecureRandom();

    public static KeyPair generateKeyPair() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    public static String fingerprint(final byte[] publicKey) throws NoSuchAlgorithmException {
        final byte[] hash = MessageDigest.getInstance("SHA-256").digest(publicKey);
        final StringBuilder result = new StringBuilder();
        for (int index = 0; index < 8; index++) {
            if (index > 0 && index % 2 == 0) {
                result.append(' ');
            }
            result.append(String.format(Locale.US, "%02X", hash[index]));
        }
        return result.toString();
    }

    public static byte[] signHandshake(
            final String displayName,
            final PublicKey identityPublic,
            final PrivateKey identityKey,
            final PublicKey encryptionKey,
            final long createdAt
    ) {
        try {
            final byte[] nonce = new byte[16];
            RANDOM.nextBytes(nonce);
            final byte[] encoded = identityPublic.getEncoded();
            final byte[] publicEncoded = encryptionKey.getEncoded();
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            final DataOutputStream output = new DataOutputStream(body);
            output.writeInt(NEARBY_PROTOCOL);
            output.writeLong(createdAt);
            writeString(output, displayName);
            writeBytes(output, encoded);
            writeBytes(output, publicEncoded);
            output.writeInt(nonce.length);
            output.write(nonce);
            final byte[] bodyBytes = body.toByteArray();
            final Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(identityKey);
            signature.update(bodyBytes);
            final byte[] signed = signature.sign();
            final ByteArrayOutputStream packet = new ByteArrayOutputStream();
            packet.write(bodyBytes);
            writeBytes(new DataOutputStream(packet), signed);
            return packet.toByteArray();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static byte[] encryptMessage(
            final String message,
            final String senderId,
            final PublicKey senderIdentityKey,
            final PrivateKey senderSigningKey,
            final KeyPair senderEphemeral,
            final BackendClient friend,
            final long createdAt
    ) throws IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            SignatureException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        final byte[] plaintext = message.trim().getBytes(StandardCharsets.UTF_8);
        if (plaintext.length == 0 || plaintext.length > MAX_MESSAGE_BYTES) {
            throw new IllegalArgumentException("Nearby messages must contain 1 to 4096 bytes");
        }
        final String messageId = UUID.randomUUID().toString();
        final byte[] senderIdentity = senderIdentityKey.getEncoded();
        final byte[] senderEphemeralEncoded = senderEphemeral.getPublic().getEncoded();
        final byte[] receiverIdentity = ((PublicKey) friend.secondary).getEncoded();
        final byte[] aad = buildAssociatedData(
                messageId,
                senderId,
                senderIdentity,
                senderEphemeralEncoded,
                receiverIdentity,
                createdAt
        );
        final byte[] nonce = new byte[12];
        RANDOM.nextBytes(nonce);
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        final PublicKey receiverEncryptionKey = (PublicKey) friend.tertiary;
        cipher.init(
                Cipher.ENCRYPT_MODE,
                new SecretKeySpec(
                        deriveKey(
                                senderEphemeral.getPrivate(),
                                receiverEncryptionKey,
                                senderEphemeralEncoded,
                                receiverEncryptionKey.getEncoded()
                        ),
                        "AES"
                ),
                new GCMParameterSpec(128, nonce)
        );
        cipher.updateAAD(aad);
        final byte[] ciphertext = cipher.doFinal(plaintext);
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(aad);
        final DataOutputStream output = new DataOutputStream(body);
        output.writeInt(nonce.length);
        output.write(nonce);
        writeBytes(output, ciphertext);
        final byte[] bodyBytes = body.toByteArray();
        final Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(senderSigningKey);
        signature.update(bodyBytes);
        final byte[] signed = signature.sign();
        final ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(bodyBytes);
        writeBytes(new DataOutputStream(packet), signed);
        return packet.toByteArray();
    }

    public static ContactLink openMessage(
            final byte[] packet,
            final PublicKey receiverIdentity,
            final KeyPair receiverEphemeral,
            final long now
    ) throws IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            SignatureException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        final SecureStore pieces = splitPacket(packet);
        final byte[] signedBody = (byte[]) pieces.storage;
        final DataInputStream input = new DataInputStream(new ByteArrayInputStream(signedBody));
        final int version = input.readInt();
        if (version != NEARBY_PROTOCOL) {
            throw new SecurityException("Nearby protocol version is unsupported");
        }
        final long createdAt = input.readLong();
        final String messageId = new String(
                readField(input, MAX_NAME_BYTES),
                StandardCharsets.UTF_8
        ).trim();
        final String senderId = new String(
                readField(input, MAX_NAME_BYTES),
                StandardCharsets.UTF_8
        ).trim();
        final byte[] senderIdentityBytes = readField(input, MAX_KEY_BYTES);
        final byte[] senderEphemeralBytes = readField(input, MAX_KEY_BYTES);
        final byte[] receiverIdentityBytes = readField(input, MAX_KEY_BYTES);
        final byte[] nonce = readField(input, MAX_NONCE_BYTES);
        final byte[] ciphertext = readField(input, MAX_CIPHER_BYTES);
        if (input.available() != 0) {
            throw new SecurityException("Nearby packet has unexpected data");
        }
        if (!MessageDigest.isEqual(
                receiverIdentityBytes,
                receiverIdentity.getEncoded()
        )) {
            throw new SecurityException("Nearby message was addressed to another device");
        }
        final PublicKey senderIdentity = parsePublicKey(senderIdentityBytes);
        final Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initVerify(senderIdentity);
        signature.update(signedBody);
        if (!signature.verify((byte[]) pieces.owner)) {
            throw new SecurityException("Nearby message signature is invalid");
        }
        if (Math.abs(now - createdAt) > MAX_PACKET_SKEW_MS) {
            throw new SecurityException(
                    "Nearby packet is stale; check both phone clocks"
            );
        }
        final PublicKey ephemeral = parsePublicKey(senderEphemeralBytes);
        final byte[] aad = buildAssociatedData(
                messageId,
                senderId,
                senderIdentityBytes,
                senderEphemeralBytes,
                receiverIdentityBytes,
                createdAt
        );
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(
                Cipher.DECRYPT_MODE,
                new SecretKeySpec(
                        deriveKey(
                                receiverEphemeral.getPrivate(),
                                ephemeral,
                                senderEphemeralBytes,
                                receiverEphemeral.getPublic().getEncoded()
                        ),
                        "AES"
                ),
                new GCMParameterSpec(128, nonce)
        );
        cipher.updateAAD(aad);
        final String messageText = new String(
                cipher.doFinal(ciphertext),
                StandardCharsets.UTF_8
        );
        return new ContactLink(
                NEARBY_PROTOCOL,
                messageId,
                senderId,
                messageText,
                fingerprint(senderIdentityBytes)
        );
    }

    public static BackendClient parseHandshake(final long now, final byte[] packet)
            throws IOException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            SignatureException,
            InvalidKeySpecException {
        final SecureStore pieces = splitPacket(packet);
        final byte[] signedBody = (byte[]) pieces.storage;
        final DataInputStream input = new DataInputStream(new ByteArrayInputStream(signedBody));
        final int version = input.readInt();
        if (version != NEARBY_PROTOCOL) {
            throw new SecurityException("Nearby protocol version is unsupported");
        }
        final long createdAt = input.readLong();
        final String displayName = new String(
                readField(input, MAX_NAME_BYTES),
                StandardCharsets.UTF_8
        ).trim();
        final byte[] identityBytes = readField(input, MAX_KEY_BYTES);
        final byte[] encryptionBytes = readField(input, MAX_KEY_BYTES);
        // The handshake nonce is only covered by the signature.
        readField(input, 64);
        if (input.available() != 0) {
            throw new SecurityException("Nearby packet has unexpected data");
        }
        final PublicKey identity = parsePublicKey(identityBytes);
        final Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initVerify(identity);
        signature.update(signedBody);
        if (!signature.verify((byte[]) pieces.owner)) {
            throw new SecurityException("Nearby device signature is invalid");
        }
        if (Math.abs(now - createdAt) > MAX_PACKET_SKEW_MS) {
            throw new SecurityException(
                    "Nearby packet is stale; check both phone clocks"
            );
        }
        return new BackendClient(
                displayName,
                identity,
                parsePublicKey(encryptionBytes)
        );
    }

    public static byte[] buildAssociatedData(
            final String messageId,
            final String senderId,
            final byte[] senderIdentity,
            final byte[] senderEphemeral,
            final byte[] receiverIdentity,
            final long createdAt
    ) throws IOException {
        final ByteArrayOutputStream aad = new ByteArrayOutputStream();
        final DataOutputStream output = new DataOutputStream(aad);
        output.writeInt(NEARBY_PROTOCOL);
        output.writeLong(createdAt);
        writeString(output, messageId);
        writeString(output, senderId);
        writeBytes(output, senderIdentity);
        writeBytes(output, senderEphemeral);
        writeBytes(output, receiverIdentity);
        return aad.toByteArray();
    }

    // ECDH secret run through HMAC-SHA256 extract and expand, salted with both encoded public keys.
    public static byte[] deriveKey(
            final PrivateKey ownPrivate,
            final PublicKey peerPublic,
            final byte[] ownPublic,
            final byte[] peerEncoded
    ) throws InvalidKeyException, NoSuchAlgorithmException {
        final KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(ownPrivate);
        agreement.doPhase(peerPublic, true);
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        final byte[] info = Arrays.copyOf(
                ownPublic,
                ownPublic.length + peerEncoded.length
        );
        System.arraycopy(
                peerEncoded,
                0,
                info,
                ownPublic.length,
                peerEncoded.length
        );
        byte[] salt;
        salt = digest.digest(info);
        final Mac extract = Mac.getInstance("HmacSHA256");
        extract.init(new SecretKeySpec(salt, "HmacSHA256"));
        final byte[] pseudorandomKey = extract.doFinal(agreement.generateSecret());
        final Mac expand = Mac.getInstance("HmacSHA256");
        expand.init(new SecretKeySpec(pseudorandomKey, "HmacSHA256"));
        final byte[] context = "Eagle-Nearby-v1\u0001"
                .getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOf(expand.doFinal(context), 32);
    }

    // Null becomes empty; longer values are cut to whole characters within the first 80 bytes.
    public static void writeString(
            final DataOutputStream output,
            final String value
    ) throws IOException {
        final String text = value == null ? "" : value.trim();
        byte[] encoded = text.getBytes(StandardCharsets.UTF_8);
        if (encoded.length > MAX_NAME_BYTES) {
            int end = Math.min(text.length(), MAX_NAME_BYTES);
            while (end > 0 && (Character.isHighSurrogate(text.charAt(end - 1))
                    || text.substring(0, end).getBytes(StandardCharsets.UTF_8).length > MAX_NAME_BYTES)) {
                end--;
            }
            encoded = text.substring(0, end).trim().getBytes(StandardCharsets.UTF_8);
        }
        writeBytes(output, encoded);
    }

    public static void writeBytes(
            final DataOutputStream output,
            final byte[] value
    ) throws IOException {
        output.writeInt(value.length);
        output.write(value);
    }

    public static byte[] readField(
            final DataInputStream input,
            final int maximumBytes
    ) throws IOException {
        final int length = input.readInt();
        if (length < 0
                || length > maximumBytes
                || length > input.available()) {
            throw new SecurityException("Nearby packet field is invalid");
        }
        final byte[] value = new byte[length];
        input.readFully(value);
        return value;
    }

    public static PublicKey parsePublicKey(final byte[] encoded)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance("EC")
                .generatePublic(new X509EncodedKeySpec(encoded));
    }

    // The signature trails the body as a length-prefixed field of 64 to 80 bytes.
    public static SecureStore splitPacket(final byte[] packet) {
        if (packet == null || packet.length < 12) {
            throw new SecurityException("Nearby packet is incomplete");
        }
        for (int signatureLength = 64; signatureLength <= MAX_SIGNATURE_BYTES; signatureLength++) {
            final int signatureStart = packet.length - signatureLength;
            final int lengthOffset = signatureStart - 4;
            if (lengthOffset <= 0) {
                continue;
            }
            final int declaredLength = ByteBuffer.wrap(packet, lengthOffset, 4).getInt();
            if (declaredLength == signatureLength) {
                return new SecureStore(
                        Arrays.copyOf(packet, lengthOffset),
                        Arrays.copyOfRange(packet, signatureStart, packet.length),
                false
                );
            }
        }
        throw new SecurityException("Nearby packet signature is missing");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
