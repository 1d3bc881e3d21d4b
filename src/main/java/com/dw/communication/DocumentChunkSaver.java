/*
 * Copies a local document into chunked storage after checking it against a server challenge. The
 * flow confirms the pending receipt, then posts a "challenge" action and requires its size to
 * equal fileSize and its sha256 to be hex. The file is then read through the activity's content
 * resolver in 256 KiB chunks. Each chunk is hashed, written and counted in the saved metadata. At
 * the end the whole-file hash must match the challenge before a manifest is saved, the local copy
 * is verified and a "saved_locally" result is returned. The session is checked before and after
 * each blocking step.
 */
package com.dw.communication;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DocumentChunkSaver implements JsonParser {
   public final DocumentRecoveryClient source;
   public final String documentId;
   public final long fileSize;
   /**
    * The owner of this holder is cast to the activity and its storage to the Uri that gets opened.
    */
   public final SecureStore documentUri;
   public final boolean publish;

   public DocumentChunkSaver(DocumentRecoveryClient source, String documentId, long fileSize, SecureStore documentUri, boolean publish) {
      this.source = source;
      this.documentId = documentId;
      this.fileSize = fileSize;
      this.documentUri = documentUri;
      this.publish = publish;
   }

   @Override
   public final Object parse(JSONObject metadata) throws CodedException, IOException, JSONException {
      DocumentRecoveryClient client = this.source;
      String id = this.documentId;
      client.confirmPendingReceipt(id, metadata);
      JSONObject challenge = client.postDocumentAction("challenge", client.buildReceiptBody(id, (JSONObject)null));
      long expectedSize = this.fileSize;
      long reportedSize = RecoveryUtils.toLong(challenge.opt("size"));
      // Either a size mismatch or a challenge hash that fails isSha256Hex skips all local work and
      // ends in the exception in the else branch.
      if (reportedSize == expectedSize && RecoveryUtils.isSha256Hex(challenge.optString("sha256"))) {
         client.markLocal(id, "downloading", metadata);
         client.confirmPendingReceipt(id, metadata);
         // Resetting chunks to 0 and manifest to null, and saving before any bytes are read, means
         // an interrupted save leaves metadata that counts only the chunks written so far.
         metadata.put("chunks", 0).put("manifest", JSONObject.NULL);
         client.saveMetadata(id, metadata);

         MessageDigest digest;
         try {
            digest = MessageDigest.getInstance("SHA-256");
         } catch (Exception e) {
            throw new IllegalStateException(e);
         }

         ArrayList chunkHashes = new ArrayList();
         SecureStore uriHolder = this.documentUri;
         InputStream stream = ((DocumentRecoveryActivity)uriHolder.owner).getContentResolver().openInputStream((Uri)uriHolder.storage);
         if (stream == null) {
            throw new IOException("unreadable");
         } else {
            try {
               // Copy the document in 256 KiB chunks, hashing each chunk and the whole file
               for(int chunkIndex = 0; (long)chunkIndex * 262144L < expectedSize; ++chunkIndex) {
                  client.ensureSessionActive();
                  // For fileSize 600000 the loop runs three times, with lengths 262144, 262144 and
                  // 75712. A size of 0 runs no iterations, and the digest is then the hash of
                  // empty input.
                  int chunkLength = (int)Math.min(262144L, expectedSize - (long)chunkIndex * 262144L);
                  byte[] chunk = new byte[chunkLength];

                  int offset;
                  int read;
                  // A read may return fewer bytes than requested, so this loop keeps reading until
                  // the chunk is full. Hitting end of stream first nulls the chunk to signal that
                  // the file shrank.
                  for(offset = 0; offset < chunkLength; offset += read) {
                     read = stream.read(chunk, offset, chunkLength - offset);
                     if (read < 0) {
                        chunk = null;
                        break;
                     }
                  }

                  client.ensureSessionActive();
                  if (chunk == null) {
                     throw DocumentRecoveryClient.exception("integrity", "Original file changed during save.");
                  }

                  // The whole-file digest and the per-chunk hash list are fed the same bytes, so
                  // entry n of the list matches chunk n.
                  digest.update(chunk);
                  chunkHashes.add(RecoveryUtils.sha256Hex(chunk));
                  client.store.writeChunk(chunkIndex, id, chunk);
                  client.ensureSessionActive();
                  // The count is saved after each chunk write, so the stored value never exceeds
                  // the number of chunks already written.
                  metadata.put("chunks", chunkIndex + 1);
                  client.saveMetadata(id, metadata);
                  // The reported progress is capped at expectedSize because the last chunk can be
                  // shorter than 256 KiB.
                  client.logRecovery(Math.min((long)(chunkIndex + 1) * 262144L, expectedSize), expectedSize, id, "saving");
               }

               // Any byte left after expectedSize bytes means the source grew during the copy.
               if (stream.read() != -1) {
                  throw DocumentRecoveryClient.exception("integrity", "Original file changed during save.");
               }
            } catch (Throwable e) {
               try {
                  stream.close();
               } catch (Throwable closeError) {
                  e.addSuppressed(closeError);
               }

               throw e;
            }

            stream.close();
            String fileHash = RecoveryUtils.toHex(digest.digest());
            // This is a case-sensitive string comparison between the computed hex and the
            // challenge value.
            if (!fileHash.equals(challenge.optString("sha256"))) {
               client.markLocal(id, "unknown", metadata);
               throw DocumentRecoveryClient.exception("integrity", "Saved bytes differ from the original document.");
            } else {
               // The manifest records the size, the whole-file hash and the chunk hashes in index
               // order.
               metadata.put("manifest", (new JSONObject()).put("size", expectedSize).put("sha256", fileHash).put("chunkSha256", new JSONArray(Collections.unmodifiableList(new ArrayList(chunkHashes)))));
               client.saveMetadata(id, metadata);
               client.verifyLocalCopy(id, metadata, this.publish);
               client.logRecovery(expectedSize, expectedSize, id, "saved_locally");
               return (new JSONObject()).put("state", "saved_locally").put("manifest", metadata.get("manifest"));
            }
         }
      } else {
         throw DocumentRecoveryClient.exception("integrity", "File size differs from the original document.");
      }
   }
}
