/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

/** A link from one encoder part to the state or core it works on. */
public final class EncoderLink {
    public Object target;
}
