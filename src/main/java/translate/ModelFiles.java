package translate;

import com.dw.communication.UtilityHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.shared.ConfigHolder;
import app.shared.DecodingException;
import app.shared.Encoding;
import app.shared.Encodings;
import app.storage.ModelStorage;

/** Stores model files. */
public final class ModelFiles {

  public final ConfigHolder config;
  public final RemoteConfigDefaults defaultsTask;
  public final LoggingContext downloader;

  public final ModelStorage storage;

  public ModelFiles(
      ConfigHolder config,
      RemoteConfigDefaults defaultsTask,
      LoggingContext downloader,
      ModelStorage storage) {
    this.config = config;
    this.defaultsTask = defaultsTask;
    this.downloader = downloader;
    this.storage = storage;
  }

  /** Writes the decoded {@code value} to {@code file}, or deletes the file if there is no value. */
  public static final void writeModelFile(File dir, String file, String value) throws IOException {
    File sbWordsFile = new File(dir, file);
    // A null or empty value removes any existing file instead of writing an empty one.
    if (value != null && !value.isEmpty()) {
      Encoding encoding = Encodings.STANDARD;
      byte[] decoded;
      try {
        CharSequence chars = encoding.trimTrailing(value);
        int length = chars.length();
        // Upper bound on decoded bytes: bits per char times length, rounded up to whole bytes.
        // At 6 bits per char, 10 chars give (60 + 7) / 8 = 8. Long math avoids int overflow on
        // long input.
        int maxLength = (int) (((long) encoding.alphabet.bitsPerChar * length + 7L) / 8L);
        decoded = new byte[maxLength];
        int written = encoding.decodeTo(decoded, chars);
        // Decoding can yield fewer bytes than the bound; trimming keeps unused trailing zero
        // bytes out of the file.
        if (written != maxLength) {
          byte[] trimmed = new byte[written];
          System.arraycopy(decoded, 0, trimmed, 0, written);
          decoded = trimmed;
        }
      } catch (DecodingException e) {
        // The file is opened only after decoding succeeds, so a malformed value leaves it
        // untouched.
        throw new IllegalArgumentException(e);
      }
      try (OutputStream fileOutputStream = new FileOutputStream(sbWordsFile)) {
        fileOutputStream.write(decoded);
      }
    } else if (sbWordsFile.exists()) {
      // No content: remove any previous file.
      sbWordsFile.delete();
    }
  }

  /** Creates a standard file name from {@code source} and {@code version}. */
  public static String fileNameFor(String source, String version) {
    return UtilityHelpers.concatThree(source, "_", version);
  }
}
