/* Stand-in for the MP3 encoder core (LAME), which is not in this build. */
package com.dw.communication;

import mpg.ChannelBlock;

/** The side information of a layer III frame, per channel. */
public final class SideInfo {
    public ChannelBlock[] channels;
}
