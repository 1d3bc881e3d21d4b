/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

import java.io.RandomAccessFile;

import mpg.DecoderFront;

/** Where decoded sound would be written; file stays null, as nothing is decoded here. */
public final class SoundFileSink {
    public EncoderFlags flags;
    public DecoderFront decoderFront;
    public RandomAccessFile file;
}
