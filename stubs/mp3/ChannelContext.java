/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

import audio.mp3.Mp3Decoder;

/** The quantizer settings of one encode as the outer loop reads them. */
public final class ChannelContext {
    public Mp3Decoder decoder;
    public int quantCompare;
    public int shortQuantCompare;
    public int vbrMode;
}
