/*
 * Samples a grid of modules out of a BitMatrix through a perspective transform, one destination
 * row at a time. For each row it fills a float array with the centres of that row's cells and maps
 * them all with one transformPoints call. It nudges points at either end of the row that fall just
 * outside the source. It then copies each mapped source bit into the destination.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.PerspectiveTransform;

import sampling.SamplingException;

public abstract class ak {
    /**
     * Samples {@code bitsSource} into a new grid of the given size, mapping each cell centre through
     * {@code remap}; points one step outside the source are clamped to its edge.
     */
    public static BitMatrix a(BitMatrix bitsSource, int newWidth, int newHeight, PerspectiveTransform remap) throws SamplingException {
        // Zero or negative sizes are rejected before any allocation.
        if (newWidth <= 0 || newHeight <= 0) {
            throw SamplingException.INSTANCE;
        }
        BitMatrix newBits = new BitMatrix(newWidth, newHeight);
        // Holds x,y pairs for one row and is refilled for every row; for newWidth 3, row 1 starts
        // as [0.5,1.5, 1.5,1.5, 2.5,1.5].
        float[] points = new float[newWidth * 2];
        for (int y = 0; y < newHeight; y++) {
            int offset = points.length;
            float iValue = y + 0.5f;
            for (int x = 0; x < offset; x += 2) {
                points[x] = (x / 2) + 0.5f;
                points[x + 1] = iValue;
            }

            // Each point (px, py) is mapped through the projective transform: both coordinates are
            // divided by the same denominator, so the identity leaves (3.5, 0.5) as it is.
            remap.transformPoints(points);

            int hE = bitsSource.getWidth();
            int hF = bitsSource.getHeight();
            boolean hNaN = true;
            // Scans from the start of the row and stops at the first point whose x and y are both
            // inside the source; only the run of edge points before it is nudged.
            for (int p = 0; p < offset - 1 && hNaN; p += 2) {
                int p2 = (int) points[p];
                int p3 = (int) points[p + 1];
                // The cast truncates toward zero, so any x in (-2, -1] becomes -1 and is nudged to
                // 0. With a source width of 10, x 10.4 truncates to 10 and is pulled to 9.0, while
                // 11.0 throws.
                if (p2 < -1 || p2 > hE || p3 < -1 || p3 > hF) {
                    throw SamplingException.INSTANCE;
                }
                if (p2 == -1) {
                    points[p] = 0.0f;
                    hNaN = true;
                } else if (p2 == hE) {
                    points[p] = (float) (hE - 1);
                    hNaN = true;
                } else {
                    hNaN = false;
                }
                // When y is already inside, continue skips the reset, so the flag keeps the result
                // of the x check; a clamped y forces the scan to go on.
                if (p3 == -1) {
                    points[p + 1] = 0.0f;
                } else if (p3 == hF) {
                    points[p + 1] = (float) (hF - 1);
                } else {
                    continue;
                }
                hNaN = true;
            }

            boolean offsetIsNaN = true;
            // Same check and nudge, walking from the last pair back toward the start until an
            // inside point is met.
            for (int p4 = offset - 2; p4 >= 0 && offsetIsNaN; p4 -= 2) {
                int p5 = (int) points[p4];
                int p6 = (int) points[p4 + 1];
                if (p5 < -1 || p5 > hE || p6 < -1 || p6 > hF) {
                    throw SamplingException.INSTANCE;
                }
                if (p5 == -1) {
                    points[p4] = 0.0f;
                    offsetIsNaN = true;
                } else if (p5 == hE) {
                    points[p4] = (hE - 1);
                    offsetIsNaN = true;
                } else {
                    offsetIsNaN = false;
                }
                if (p6 == -1) {
                    points[p4 + 1] = 0.0f;
                } else if (p6 == hF) {
                    points[p4 + 1] = (hF - 1);
                } else {
                    continue;
                }
                offsetIsNaN = true;
            }

            // Points in the middle of the row were not range-checked above, so this loop relies on
            // the catch below for them.
            for (int p7 = 0; p7 < offset; p7 += 2) {
                int p8 = (int) points[p7];
                int p9 = (int) points[p7 + 1];

                // A coordinate that BitMatrix.get cannot index raises
                // ArrayIndexOutOfBoundsException, which is rethrown as the same SamplingException
                // used for the other failures.
                try {
                    if (bitsSource.get(p8, p9)) {
                        // The destination column is the pair index, so the pair at p7 = 4 sets
                        // column 2 of row y.
                        newBits.set(p7 / 2, y);
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    throw SamplingException.INSTANCE;
                }
            }
        }
        return newBits;
    }
}
