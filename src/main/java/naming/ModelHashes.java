package naming;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The hash a model is logged under instead of its name: SHA-256 of the name, in hex. */
public final class ModelHashes {

    private ModelHashes() {
    }

    public static String hashOf(String modelName) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(modelName.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
