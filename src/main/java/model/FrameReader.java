package model;

/** A function declaration, as a copy builder gives it. */
public interface FrameReader {
}
