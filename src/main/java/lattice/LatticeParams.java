package lattice;

import geometry.Range;

/** The corners of a scanned code: where its left-to-right and right-to-left columns start and end. */
public final class LatticeParams {

    public final Range ltrStart;
    public final Range ltrEnd;
    public final Range rtlStart;
    public final Range rtlEnd;

    public LatticeParams(Range ltrStart, Range ltrEnd, Range rtlStart, Range rtlEnd) {
        this.ltrStart = ltrStart;
        this.ltrEnd = ltrEnd;
        this.rtlStart = rtlStart;
        this.rtlEnd = rtlEnd;
    }
}
