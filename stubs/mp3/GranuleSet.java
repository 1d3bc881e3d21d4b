/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package mp3;

import audio.mp3.GranuleInfo;

/** The granules of one frame, [granule][channel], and their scalefactor selection. */
public final class GranuleSet {
    public GranuleInfo[][] granules;
    public int[][] selectInfo;
}
