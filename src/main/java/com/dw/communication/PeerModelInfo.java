/*
 * Parses and checks one model advertised by a peer device, throwing SecurityException for any
 * invalid entry instead of keeping partial data. The kind must be one of three allowed values. The
 * file list must hold 1 to 32 unique names totalling at most 4294967296 bytes, and the declared
 * size must equal that total.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PeerModelInfo {
  public final String peerKey, modelId, kind, primaryFileSha256, peerLabel, peerAddress, displayName;
  public final boolean verified;
  public final int version;
  public final long sizeBytes;
  public final ArrayList<ModelFileInfo> files;

  public PeerModelInfo(String deviceId, String label, String host, JSONObject item, boolean trusted) {
    peerKey = deviceId == null ? "" : deviceId;
    peerLabel = label == null ? "" : label;
    peerAddress = host == null ? "" : host;
    verified = trusted;
    String cleanKind = item.optString("kind", "language_pack");
    cleanKind = cleanKind == null ? "" : cleanKind.trim().toLowerCase(Locale.US);
    // Kind defaults to language_pack when absent and is compared after trimming and lowercasing.
    if (!"language_pack".equals(cleanKind) && !"translation_model".equals(cleanKind) &&
        !"voice_pack".equals(cleanKind)) {
      throw new SecurityException("Peer model type is invalid.");
    }
    kind = cleanKind;
    modelId = LanguagePackManager.normalizeId(item.optString("id"));
    version = item.optInt("version");
    displayName = item.optString("name", modelId);
    item.optString("description");
    item.optString("type", "model");
    sizeBytes = item.optLong("size");
    ArrayList<ModelFileInfo> parsed = new ArrayList<>();
    JSONArray parsedFiles = item.optJSONArray("files");
    if (parsedFiles != null) {
      if (parsedFiles.length() < 1 || parsedFiles.length() > 32) throw new SecurityException(
          "Peer model file list is invalid.");
      for (int i = 0; i < parsedFiles.length(); i++) {
        JSONObject f = parsedFiles.optJSONObject(i);
        if (f == null) throw new SecurityException("Peer model file is invalid.");
        parsed.add(new ModelFileInfo(f));
      }
    } else if ("language_pack".equals(kind)) {
      // Single-file language packs describe their file at the top level.
      JSONObject f = new JSONObject();
      try {
        f.put("name", "pack.dwpack");
        f.put("size", sizeBytes);
        f.put("sha256", item.optString("sha256"));
      } catch (Exception ignored) {}
      // Without a files array, only language packs get a synthesized single file; other kinds end
      // with an empty list and fail below.
      parsed.add(new ModelFileInfo(f));
    }
    HashSet<String> seen = new HashSet<>();
    long aggregateSize = 0;
    for (ModelFileInfo f : parsed) {
      // Names are compared exactly, and the size limit is checked after each file is added.
      if (!seen.add(f.fileName)) throw new SecurityException("Peer model has duplicate files.");
      aggregateSize += f.sizeBytes;
      if (aggregateSize > 4294967296L) throw new SecurityException("Peer model is too large.");
    }
    // Example: files of 100 and 200 bytes need a declared size of 300 and a version of at least 1.
    if (version < 1 || parsed.isEmpty() || sizeBytes != aggregateSize) {
      throw new SecurityException("Peer model metadata is invalid.");
    }
    files = parsed;
    // A single primary hash exists only for single-file models.
    primaryFileSha256 = files.size() == 1 ? files.get(0).sha256 : "";
  }

}
