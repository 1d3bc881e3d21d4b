package audio.mp3;

/** The Huffman tables the decoder looks codes up in. */
public final class HuffmanLookup {
}
