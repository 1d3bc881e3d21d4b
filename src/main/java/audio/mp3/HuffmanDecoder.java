package audio.mp3;

/** Decodes the Huffman-coded spectrum of a granule. */
public final class HuffmanDecoder {
}
