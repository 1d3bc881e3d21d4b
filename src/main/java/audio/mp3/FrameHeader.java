package audio.mp3;

/** One MP3 frame header (with its side information) as it waits to be written: up to 40 bytes. */
public final class FrameHeader {
    public byte[] bytes;
}
