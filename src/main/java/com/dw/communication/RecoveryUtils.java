/*
 * Validates Document Recovery data from the server and hashes bytes. parseCopyResponse checks a
 * copy request response field by field, then hands its manifest to parseManifest; both use toLong
 * for integers and isSha256Hex for digests. Any failure leaves as a CodedException through
 * sneakyThrow, so callers get a checked exception that neither method declares. sha256Hex produces
 * the same lowercase form that sha256Pattern accepts.
 */
package com.dw.communication;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

// Helpers for Document Recovery: hashing, identifier checks and parsing of
// copy request responses.
public abstract class RecoveryUtils {
  // Copy request states accepted from the server.
  public static final List<String> stateNames = Arrays.asList(
      "pending", "uploading", "ready", "cancelled");
  /**
   * Lowercase hex only, and matches() needs the whole string, so uppercase or braced UUIDs fail.
   */
  public static final Pattern uuidPattern = Pattern.compile(
      "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
  /**
   * Exactly 64 lowercase hex characters, the length of a 32-byte SHA-256 digest in hex.
   */
  public static final Pattern sha256Pattern = Pattern.compile("[a-f0-9]{64}");
  // application/* or text/* MIME types.
  public static final Pattern mimePattern = Pattern.compile(
      "(application|text)/[a-zA-Z0-9.+-]+");

  /**
   * Null returns false instead of throwing; isSha256Hex below does the same.
   */
  public static boolean isUuid(String value) {
    return value != null && uuidPattern.matcher(value).matches();
  }

  public static boolean isSha256Hex(String value) {
    return value != null && sha256Pattern.matcher(value).matches();
  }

  // Identifiers must be lowercase canonical UUID text.
  public static void requireValidId(String value) throws CodedException {
    if (!isUuid(value)) {
      throw new CodedException("invalid_id", "A canonical attachment identifier is required.", 0);
    }
  }

  // Returns an integral JSON number as a long, or Long.MIN_VALUE when the
  // value is not a number or not a safe integer.
  public static long toLong(Object value) {
    // Integer and Long return as they are, even beyond 2^53; other Number types go through double.
    // Example: 4.0 gives 4, while 4.5, NaN and 2^53 itself give Long.MIN_VALUE under the 2^53 − 1
    // bound.
    if (value instanceof Integer || value instanceof Long) return ((Number) value).longValue();
    if (value instanceof Number) {
      double d = ((Number) value).doubleValue();
      if (Double.isNaN(d) || Double.isInfinite(d) || d != Math.rint(d)
          || Math.abs(d) > 9007199254740991d) return Long.MIN_VALUE;
      return (long) d;
    }
    return Long.MIN_VALUE;
  }

  // User-facing text for a recovery state.
  public static String describeState(String state) {
    // Null becomes the empty string and falls to the default text; this switch knows more states
    // than stateNames, including local ones.
    switch (state == null ? "" : state) {
      case "pending": return "Waiting for a colleague to share"; case "uploading": return "A colleague is sharing";
      case "ready": case "copy_ready": return "Copy ready to receive";
      case "receiving": return "Receiving"; case "saving": return "Saving";
      case "saved_locally": case "verified": return "Saved on this phone and verified";
      case "busy": return "Another document action is running";
      case "expired": return "Expired on the server"; case "cancelled": return "Request cancelled";
      case "request_available": return "A colleague can share a copy";
      case "conflict": return "The copy or permission changed. Check again";
      case "access_denied": return "You no longer have access to this document";
      case "integrity": return "The file does not match the original document";
      case "consent_required": return "Your confirmation is needed first";
      case "server_available": return "Available from the server";
      case "missing": case "local_missing": return "Not on this phone";
      case "local_corrupt": return "The local copy changed and was not shared";
      default: return "Document recovery is unavailable";
    }
  }

  public static CopyRequestStatus parseCopyResponse(String expectedRequestId, JSONObject data) {
    try {
      CodedException invalid = new CodedException(
          "invalid_response", "Copy request could not be verified.", 0);
      // A missing requestId yields null, which never equals the expected id.
      if (data == null || expectedRequestId == null
          || !expectedRequestId.equals(data.optString("requestId", null))) throw invalid;
      String state = data.optString("state", "");
      if (!stateNames.contains(state)) throw invalid;
      Object rawExpiry = data.opt("expiresAt");
      // expiresAt must be a JSON number; a numeric string or a missing value fails here, and NaN
      // or infinity fail next.
      if (!(rawExpiry instanceof Number)) throw invalid;
      double numericExpiry = ((Number) rawExpiry).doubleValue();
      if (Double.isNaN(numericExpiry) || Double.isInfinite(numericExpiry)) throw invalid;
      long nextChunkValue = toLong(data.opt("nextChunk"));
      long chunkCountValue = toLong(data.opt("chunkCount"));
      if (nextChunkValue == Long.MIN_VALUE || chunkCountValue == Long.MIN_VALUE) throw invalid;
      ChunkInfo manifest = parseManifest(data.optJSONObject("manifest"));
      // Example: 3 manifest hashes with nextChunk 2 pass as uploading but fail as ready, and
      // nextChunk 4 fails in any state.
      if (chunkCountValue != ((List<?>) manifest.chunkSha256).size() || nextChunkValue < 0
          || nextChunkValue > chunkCountValue
          || ("ready".equals(state) && nextChunkValue != chunkCountValue)) {
        throw new CodedException("invalid_response", "Copy request is incomplete.", 0);
      }
      // The int casts cannot overflow: parseManifest caps the size, so chunkCount is at most 382.
      return new CopyRequestStatus(expectedRequestId, state, numericExpiry,
          (int) nextChunkValue, (int) chunkCountValue, manifest);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Validates the size, whole-file hash and per-chunk hashes of a manifest.
  public static ChunkInfo parseManifest(JSONObject value) {
    try {
      CodedException integrity = new CodedException("integrity", "Document integrity metadata is invalid.", 0);
      if (value == null) throw integrity;
      long byteSizeValue = toLong(value.opt("size"));
      String expectedSha = value.optString("sha256", "");
      JSONArray chunkArray = value.optJSONArray("chunkSha256");
      // Size must be 1 to 100,000,000 bytes. Example: 262,144 bytes need 1 hash, 262,145 need 2,
      // and 100,000,000 need 382.
      if (byteSizeValue < 1 || byteSizeValue > 100_000_000
          || !isSha256Hex(expectedSha)
          || chunkArray == null
          // 262,144-byte fixed chunks; the final chunk is shorter.
          || chunkArray.length() != (int) ((byteSizeValue + 262143) / 262144)) {
        throw integrity;
      }
      ArrayList<String> normalized = new ArrayList<>();
      for (int index = 0; index < chunkArray.length(); index++) {
        Object item = chunkArray.opt(index);
        // A number or null entry fails as well as a malformed string, and the list keeps the
        // array's order.
        if (!(item instanceof String) || !isSha256Hex((String) item)) throw integrity;
        normalized.add((String) item);
      }
      return new ChunkInfo(byteSizeValue, expectedSha, normalized);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
  public static String toHex(byte[] data) {
    char[] out = new char[data.length * 2];
    for (int i = 0; i < data.length; i++) {
      // Masking with 0xff stops sign extension: byte -1 becomes 255 and prints as "ff", high
      // nibble first. An empty array gives an empty string.
      int v = data[i] & 0xff;
      out[i * 2] = HEX_DIGITS[v >>> 4];
      out[i * 2 + 1] = HEX_DIGITS[v & 0x0f];
    }
    return new String(out);
  }
  public static String sha256Hex(byte[] bytes) {
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("SHA-256");
    } catch (Exception e) {
      // Any lookup failure becomes an unchecked IllegalStateException, so sha256Hex declares
      // nothing.
      throw new IllegalStateException(e);
    }
    return toHex(md.digest(bytes));
  }

  // Rethrows a checked CodedException without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call, and the erased cast does nothing at run
    // time, so the original throwable propagates; the declared return type lets callers write
    // throw sneakyThrow(...).
    throw (T) thrown;
  }
}
