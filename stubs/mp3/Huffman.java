/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

import audio.mp3.FrameTable;
import audio.mp3.GranuleInfo;
import audio.mp3.Mp3Decoder;

import com.dw.communication.NoiseData;

/** The Huffman bit counting and writing of the encoder core; the core is not here, so each call refuses. */
public final class Huffman {
    public int countBits(Mp3Decoder flags, float[] powers, GranuleInfo granule, NoiseData noiseData) {
        throw new UnsupportedOperationException("MP3 encoder core not in this build");
    }

    public int countBitsUnquantized(Mp3Decoder flags, GranuleInfo granule, NoiseData noiseData) {
        throw new UnsupportedOperationException("MP3 encoder core not in this build");
    }

    public boolean scaleBitcount(GranuleInfo granule) {
        throw new UnsupportedOperationException("MP3 encoder core not in this build");
    }

    public boolean scaleBitcountLsf(GranuleInfo granule) {
        throw new UnsupportedOperationException("MP3 encoder core not in this build");
    }

    public void writeGranule(Mp3Decoder flags, int granuleIndex, int channel, FrameTable frameInfo) {
        throw new UnsupportedOperationException("MP3 encoder core not in this build");
    }

    public void resetGranule(Mp3Decoder flags, GranuleInfo granule) {
        throw new UnsupportedOperationException("MP3 encoder core not in this build");
    }
}
